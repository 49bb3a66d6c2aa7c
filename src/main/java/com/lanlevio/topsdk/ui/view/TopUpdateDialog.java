/*
 * Shows an app-update prompt built from a JSON string passed to setVersion, which must happen
 * before onActivityCreated because initView reads it there. The JSON supplies the title, the
 * content text, the download url and a status value. The submit view downloads the package into
 * the cache directory, swaps the text panel for a progress panel, and then opens the system
 * installer. The dismiss image clears the update flag and then shows the notice, the float window
 * or login, depending on UserLoginHelper state.
 */
package com.lanlevio.topsdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.okhttp.OkHttpUtils;
import com.lanlevio.topsdk.ui.okhttp.callback.FileCallBack;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.io.File;
import java.text.DecimalFormat;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpdateDialog extends TopBaseDialog  implements View.OnClickListener {

    private TextView txt_content,txt_submit,txt_progress,txt_title;
    private Context mContext;
    private View mView=null;
    private ImageView imageView;
    private ProgressBar progressBar;
    private LinearLayout layout_content,layout_pb;
    /**
     * Stays empty unless initView finds a url in the JSON, so a missing, empty or invalid version
     * string leaves nothing to download.
     */
    private String mURL="";
    private String version="";
    /**
     * Set in onActivityCreated: package "a.b.c" gives "a.b.c.apk". The download and the install
     * both use this same name to find the file.
     */
    private String apkName;

    /**
     * Receives a whole percent in msg.what, sent from inProgress, and applies it to the progress
     * bar.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setProgress(msg.what);
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Gives the dialog window a translucent dark backdrop.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        // Layout and view ids are looked up by name through ResourceUtil, not through R constants.
        mView=inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"yzx_top_update"),container);
        return mView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With back and outside touches ignored, the dismiss image and dismiss calls in code are
        // the only ways to close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Every later use of mContext depends on this assignment, so downloading or installing
        // before onActivityCreated has run would hit a null context.
        mContext=getActivity();
        apkName=mContext.getPackageName()+".apk";
        initView();

    }

    private void initView() {
        txt_content=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_update_content"));
        imageView=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_update_diss"));
        txt_submit=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_update_submit"));
        progressBar=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_update_pb"));
        layout_content=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_updat_layout"));
        layout_pb=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_updat_pb_layout"));
        txt_progress=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_update_progress"));
        txt_title=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_update_title"));
        txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The dialog starts with the text panel showing; inProgress hides it and shows the
        // progress panel instead.
        layout_content.setVisibility(View.VISIBLE);
        layout_pb.setVisibility(View.GONE);
        imageView.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
        txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(!TextUtils.isEmpty(version)&&version.length()>0){
            try {
                JSONObject jsonObject=new JSONObject(version);
                // An empty object returns before any field is read, so the layout's default texts
                // stay and mURL stays "".
                if(jsonObject.length()==0){
                    return;
                }
                txt_content.setText(jsonObject.optString("content"));
                mURL=jsonObject.optString("url");
                // Status 2 hides the dismiss image but keeps its space. Because the dialog can't
                // be cancelled, the only action left is to update.
                if(jsonObject.optInt("status")==2){
                    imageView.setVisibility(View.INVISIBLE);
                }
                txt_title.setText(jsonObject.optString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The request is started on a new thread, and the callbacks below report progress, failure and
     * completion.
     */
    public void showDownloadAPK(final String url){
        final DecimalFormat decimalFormat=new DecimalFormat("#0.00");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The package goes into the app's own cache folder, where no other app can rewrite
                // it between the download and the install.
                OkHttpUtils.get().url(url).build().execute(new FileCallBack(mContext.getCacheDir().getAbsolutePath(),apkName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getActivity(),"下载失败："+e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        layout_content.setVisibility(View.GONE);
                        layout_pb.setVisibility(View.VISIBLE);
                        // The progress fraction is scaled to a truncated percent, so 0.376 becomes
                        // 37.
                        handler.sendEmptyMessage((int)(progress*100));
                        // For a total of 10485760 bytes and progress 0.5 this shows
                        // "5.00MB/10.00MB", with megabytes counted as 1024*1024 bytes.
                        txt_progress.setText(decimalFormat.format(progress*(1.0*total/1024/1024))+"MB/"+decimalFormat.format(1.0*total/1024/1024)+"MB");

                    }

                    @Override
                    public void onResponse(File file, int id) {
                        // installAPK rebuilds the path from the cache directory and apkName
                        // instead of using the file passed in.
                        installAPK();
                    }
                });
            }
        }).start();
    }

    /**
     * Joins versionCode and versionName with a dot, so code 12 and name "1.3" give "12.1.3". Any
     * exception yields "".
     */
    public static final String getVersion(Activity context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode+"."+pi.versionName;
        } catch (Exception e) {
        }
        return "";
    }

    //安装软件
    private void installAPK() {
        File file=new File(mContext.getCacheDir().getAbsolutePath(),apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android M the installer gets a content URI plus a read grant. FileProvider needs a
        // provider registered with the package name plus ".provider" whose paths cover the cache
        // directory, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } else {
            // Read-only for the installer, which opens the file itself here.
            file.setReadable(true, false);
            // Before M a plain file URI is passed, which the installer can read only because of
            // the setReadable call above.
            intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        // The clicked id is compared with ids looked up by name each time a click arrives.
        if(id==ResourceUtil.getId(mContext,"yzx_top_update_diss")){
            UserLoginHelper.getInstance().setUpdate(false);
            // A pending notice takes priority. Otherwise a logged-in user gets the float window
            // and anyone else is sent to login. The dialog is dismissed in every case.
            if(UserLoginHelper.getInstance().isNotici()){
                ShowViewUtils.getInstance().showNotic(getActivity());
            }else{
                if(UserLoginHelper.getInstance().isLogin()){
                    FloatWindowHelper.getInstance().showFloatWindow();
                }else {
                    TopBrigHelper.getInstances().login(getActivity());
                }
            }
            dismiss();
        }else if(id==ResourceUtil.getId(mContext,"yzx_top_update_submit")){
            // The dialog stays open during the download so the progress panel stays visible.
            showDownloadAPK(mURL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the float window each time the dialog resumes, so it doesn't sit over the prompt.
        FloatWindowHelper.getInstance().hideFloatWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog when its view is torn down, provided a dialog object still exists.
        if(getDialog()!=null){
            dismiss();
        }
    }


    public void setVersion(String version){
        this.version=version;
    }
}
