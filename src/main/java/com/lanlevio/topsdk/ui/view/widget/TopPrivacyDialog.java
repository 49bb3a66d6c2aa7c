/*
 * Full-screen dialog showing a web page whose address comes from shared preferences: type 1 reads
 * "PRIVACYURL" and type 2 reads "REGISTER_PRO". The view is inflated in onCreateView, and its
 * widgets are found in onActivityCreated before the web view is set up and loaded. setType must be
 * called before that step. The back icon closes the dialog.
 */
package com.lanlevio.topsdk.ui.view.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.TopBaseDialog;

public class TopPrivacyDialog extends TopBaseDialog {

    private View mView = null;

    private WebView mWebView = null;

    private String mUrl = "";

    private ImageView im_back;

    /**
     * Any value other than 1 or 2 leaves mUrl empty, so the dialog dismisses itself.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //设置dialog的背景透明度
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        // Kept in mView because widget lookups happen later, in onActivityCreated.
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_pri_webview"), container);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWebView = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pri_webview"));
        im_back = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_pri_back"));
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();  //点击关闭
            }
        });
        initWebView();
    }

    private void initWebView() {
        if (type == 1) {
            mUrl = (String) SharedPreferencesUtil.readObject1(mContext, "PRIVACYURL");
        } else if (type == 2) {
            mUrl = (String) SharedPreferencesUtil.readObject1(mContext, "REGISTER_PRO");
        }
        Log.d("TAG", "----initWebView----" + mUrl);
        // Called before the URL check, and again from onDestroyView when the dialog closes.
        ShowViewUtils.getInstance().showSelectLoginType(mContext);
        // TextUtils.isEmpty also covers a missing preference, so the dialog closes before any web
        // view setup.
        if (TextUtils.isEmpty(mUrl)) {
            dismiss();
            return;
        }
        WebSettings settings = mWebView.getSettings();
        //设置支持javascript脚本
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        //隐藏缩放按钮
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置混合内容的模式
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.loadUrl(mUrl);
        // Clicked links load in this same web view instead of leaving the dialog. Pages with
        // certificate errors stop loading because the handler is cancelled.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs on every close, whether from the back icon, a system dismiss or an empty URL.
        ShowViewUtils.getInstance().showSelectLoginType(mContext);

    }
}
