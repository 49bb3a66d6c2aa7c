/*
 * Shows a full-screen dialog that downloads one image from the URL passed to setUrl, displays it,
 * and lets the user save it as a JPEG under the external DCIM/Camera folder. onActivityCreated
 * finds the views and posts loadImage to the handler. loadImage fetches the bitmap through
 * OkHttpUtils and shows either the image plus the save button or a default drawable. Tapping save
 * runs showDownloadimg, which fetches the bitmap again and hands it to saveFile. Tapping the image
 * or its parent layout dismisses the dialog. The URL must be set before the posted loadImage runs,
 * because the image is only loaded at that point.
 */
package com.lanlevio.topsdk.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.okhttp.OkHttpUtils;
import com.lanlevio.topsdk.ui.okhttp.callback.BitmapCallback;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

/**
 * 公告图片显示
 */
public class TopImgDialog extends TopBaseDialog implements View.OnClickListener{
    private View mView=null;
    private ImageView imageView;
    /**
     * The empty default makes loadImage and showDownloadimg return without a request until setUrl
     * supplies a URL.
     */
    private String mUrl="";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog,
     * normally the main thread.
     */
    private Handler mHandler=new Handler();
    private TextView textView;
    private RelativeLayout relativeLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name through ResourceUtil, not by a generated R
        // constant.
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_img"), container);
        return mView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageView=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_img"));
        textView=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_img_save"));
        relativeLayout=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_img_p"));
        // The save button stays hidden until a bitmap has loaded successfully, so there is nothing
        // to save before then.
        textView.setVisibility(View.GONE);
        imageView.setOnClickListener(this);
        textView.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        // Posting defers the network request until after the lifecycle callback returns and the
        // views above are assigned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        });

    }

    private void loadImage() {
        if (TextUtils.isEmpty(mUrl)){
            return;
        }
        OkHttpUtils.get().url(mUrl).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure a default drawable is shown and the save button stays hidden.
                imageView.setImageResource(ResourceUtil.getDrawableId(mContext,"icon_yzx_top_default"));
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                imageView.setImageBitmap(response);
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showDownloadimg(){
        if (TextUtils.isEmpty(mUrl)){
            return;
        }
        // While the save download runs, the image and background are disabled so a tap on them
        // cannot dismiss the dialog mid-request.
        imageView.setEnabled(false);
        relativeLayout.setEnabled(false);
        OkHttpUtils.get().url(mUrl).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                imageView.setEnabled(true);
                relativeLayout.setEnabled(true);
                // Both views are re-enabled on error so the dialog can still be closed.
                ToastUtils.showToast(getActivity(),"保存失败："+e.getMessage());
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                // The image is fetched again rather than reusing the bitmap already on screen; the
                // new result is also displayed.
                imageView.setImageBitmap(response);
                textView.setVisibility(View.VISIBLE);
                try {
                    saveFile(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(),"保存失败："+e.getMessage());
                }
                // Re-enabled after both a successful save and a caught IOException.
                imageView.setEnabled(true);
                relativeLayout.setEnabled(true);
            }
        });
    }

    public  void saveFile(Bitmap bm) throws IOException {


        // The target folder sits under external storage at DCIM/Camera and is created when absent.
        File filepath = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/DCIM/Camera");
        //如果不存在,则创建新文件夹
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        // A millisecond timestamp in the name gives each save its own file, for example mf_
        // followed by the current millis and .jpg.
        String fileName = "mf_" + System.currentTimeMillis() + ".jpg";
        //下载位置

        File myCaptureFile = new File(Environment.getExternalStorageDirectory()
                .getPath()
                + "/DCIM/Camera/" + fileName);
        // If the file cannot be opened the IOException propagates to the caller, which shows the
        // failure toast.
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        //压缩并输出
        try {
            // JPEG at quality 80 out of 100.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws.
            bos.close();
        }
        //把文件插入到系统图库

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scanner broadcast makes the new file appear in the system gallery.
        intent.setData(Uri.fromFile(myCaptureFile));
        getActivity().sendBroadcast(intent);
        ToastUtils.showToast(getActivity(),"保存成功："+myCaptureFile.getPath());
        imageView.setEnabled(true);
        relativeLayout.setEnabled(true);
    }

    /**
     * Must be called before the dialog's posted loadImage runs, or nothing is loaded.
     */
    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public void onClick(View view) {
        // Resource ids come from ResourceUtil at runtime, not compile-time constants, so an
        // if/else chain is used instead of a switch.
        int id = view.getId();
        if (id==ResourceUtil.getId(mContext,"yzx_top_img")){
            dismiss();
        }else if (id==ResourceUtil.getId(mContext,"yzx_top_img_save")){
            showDownloadimg();
        }else if (id==ResourceUtil.getId(mContext,"yzx_top_img_p")){
            dismiss();
        }
    }
}
