/*
 * Shows the payment page returned by the pay request and hands off to external pay apps: type 1
 * loads mUrl as HTML markup, and other types load it as a URL. A WebViewClient sends navigations
 * through jumpPay, which launches app-scheme links with an ACTION_VIEW intent and sets isToPay
 * after a successful launch. When the dialog resumes with isToPay set, it calls
 * OnPayResultListener.onSuccces and closes, and an empty mUrl triggers the same callback at once.
 * setmUrl must be called before onActivityCreated, because initWebView reads mUrl, type and the
 * listener. A HttpProgressDialog covers the page until one of these exits closes it.
 */
package com.lanlevio.topsdk.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.topsdk.ui.okhttp.utils.HttpProgressDialog;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class TopPayWebDialog extends TopBaseDialog {

    private View mView = null;
    private WebView mWebView = null;
    private String mUrl = "";
    private HttpProgressDialog mDialog;
    private boolean isToPay = false;
    private int type = 1;
    private OnPayResultListener payResultListener;

    /**
     * Stores the page, the pay type and the callback for initWebView to use.
     */
    public void setmUrl(String mUrl, int type, OnPayResultListener payResultListener) {
        this.mUrl = mUrl;
        this.type = type;
        this.payResultListener = payResultListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_webview"), container);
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
        // mContext comes from the base dialog and is used only to resolve the view id by name.
        mWebView = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_webview"));
        mDialog = new HttpProgressDialog();
        // The progress overlay stays until an external pay app is launched, the dialog resumes
        // after one, or there is nothing to show.
        mDialog.show(getActivity().getFragmentManager(), "mfpaypg");
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setSupportZoom(true); // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 mixed content is allowed, so http resources inside an https pay page can
            // load.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            if (type == 1) {
                // For type 1 the string is page markup, not a URL, and gets an about:blank base.
                mWebView.loadDataWithBaseURL("about:blank", mUrl, "text/html", "utf-8", null);
            } else {
                mWebView.loadUrl(mUrl);
            }
        } else {
            // With nothing to show, the dialog and its progress overlay close at once, and it still
            // calls onSuccces so the caller runs its status check.
            mDialog.dismiss();
            this.dismiss();
            if (payResultListener != null) {
                payResultListener.onSuccces();
            }

        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // For type 2 the isLoadUrl toggle sends every other page start to jumpPay: start 1
                // flips false to true and calls jumpPay, start 2 flips back to false and skips it,
                // and start 3 calls it again.
                if (type == 2) {
                    if (!isLoadUrl) {
                        isLoadUrl = true;
                        jumpPay(view, url);
                    } else {
                        isLoadUrl = false;
                    }

                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理intent协议
                if (type == 1) {
                    return jumpPay(view, url);
                } else {
                    view.loadUrl(url);
                    return true;
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

        });

    }

    /**
     * Ensures the script redirect page for the matching pay host is loaded only once per dialog.
     */
    boolean firstVisitWXH5PayUrl = true;

    public boolean jumpPay(WebView view, String url) {
        // The overlay is closed before the external app starts so it does not linger after the
        // return. isToPay is set only after startActivity returns, so if no app handles the link
        // the catch closes the dialog, shows a toast, and onSuccces is never called.
        if (url.startsWith("weixin://")) {
            //如果start是weixin：//wap/pay?==type非http的就是启动微信sdk支付的
            //alipays:alipayclient(支付宝，调起JS-SDK)
            try {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                isToPay = true;
                return true;
            } catch (Exception e) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                getDialog().dismiss();
                ToastUtils.showToast(getActivity(), "该手机没有安装微信");
                return true;
            }
        } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
            try {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                isToPay = true;
                return true;
            } catch (Exception e) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                getDialog().dismiss();
                ToastUtils.showToast(getActivity(), "该手机没有安装支付宝");
                return true;
            }
        } else if (url.startsWith("http") || url.startsWith("https")) {
            //处理http和https开头的url
            if (url.contains("wx.tenpay.com")) {
                // On these two Android releases the redirect is done by a one-line script page
                // with a fixed base URL, and false is returned so the WebView continues. Other
                // releases load the URL with an explicit Referer header and consume the event.
                if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                    if (firstVisitWXH5PayUrl) {
                        firstVisitWXH5PayUrl = false;
                        view.loadDataWithBaseURL("https://h5.paysite.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                    }
                    return false;
                } else {
                    Map<String, String> extraHeaders = new HashMap<String, String>(1);
                    extraHeaders.put("Referer", "https://h5.paysite.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
            } else {
                // Other web URLs return false, which lets the WebView load them normally.
                return false;
            }
        } else {
            //其他自定义的scheme
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isToPay is true only after an external pay app was launched, so this resume means the
        // user came back from it. onSuccces then starts the status check whatever the outcome in
        // that app.
        if (isToPay) {
            //界面由stop-》resume
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (payResultListener != null) {
                payResultListener.onSuccces();
            }
            this.dismiss();

        }
    }

    /**
     * The callback means only that the pay flow has ended and its status should be checked, not
     * that payment succeeded.
     */
    public interface OnPayResultListener {
        public void onSuccces();

    }

    /**
     * Toggled only by onPageStarted for type 2, to skip every second page start.
     */
    private boolean isLoadUrl = false;
}
