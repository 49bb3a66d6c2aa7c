/*
 * Shows one article in a full-screen dialog from a JSON string holding "title" and "content".
 * setJson must be called before the dialog is shown, because onActivityCreated binds the views and
 * then initView parses the JSON once. HTML content is rendered in the web view and anything else
 * in a scrollable text view. The dialog forwards onResume and onPause to the web view and destroys
 * it when its view is torn down.
 */
package com.lanlevio.topsdk.ui.view;

import android.app.DialogFragment;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TopArticleDialog extends TopBaseDialog implements View.OnClickListener {
	private View mView = null;
	private WebView mWebView = null;
	private ImageView im_finish;
	private TextView btn_goBack;
	private String json="";
	private TextView txt_title;
	private TextView txt_content;

	/**
	 * Only stores the string; parsing happens once in initView, so a call after the view is built
	 * has no effect.
	 */
	public void setJson(String s) {
		json = s;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_article"), container);
		return mView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_article_webview"));
		im_finish = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_article_im"));
		btn_goBack = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_article_goback"));
		txt_title=mView. findViewById(ResourceUtil.getId(mContext, "yzx_top_article_title"));
		txt_content=mView. findViewById(ResourceUtil.getId(mContext, "yzx_top_article_text"));
		// ScrollingMovementMethod lets the plain-text view scroll its own content when the text is
		// taller than the view.
		txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		im_finish.setOnClickListener(this);
		btn_goBack.setOnClickListener(this);
		initView();
	}
	private void initView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setTextSize(WebSettings.TextSize.LARGEST);
		try {
			// An empty or null json returns here, before the WebViewClient below is installed,
			// leaving the title and both content views as the layout defines them.
			if (TextUtils.isEmpty(json)){
				return;
			}
			JSONObject o=new JSONObject(json);
			String content=o.optString("content");
			// HTML content goes to the web view, plain text to the text view
			if (content.contains("html")){
				mWebView.setVisibility(View.VISIBLE);
				txt_content.setVisibility(View.GONE);
				// The test is a case-sensitive substring match: content
				// "<html><body>Hi</body></html>" loads here with an about:blank base URL, while
				// "Hello" or "<HTML>" goes to the text view.
				mWebView.loadDataWithBaseURL("about:blank", o.optString("content"), "text/html", "utf-8", null);
			}else{
				mWebView.setVisibility(View.GONE);
				txt_content.setVisibility(View.VISIBLE);
				txt_content.setText(content);
			}
			txt_title.setText(o.optString("title"));
		} catch (JSONException e) {
			// Malformed JSON is only logged; views keep whatever was set before the failure and
			// the client below is still installed.
			e.printStackTrace();
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this same web view, and returning true keeps the system from
				// handing them to another app, so they build the history the go-back button walks.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Cancelling the handler stops loading any page whose certificate fails validation
				// instead of proceeding.
				sslErrorHandler.cancel();
			}
		});

	}

	@Override
	public void onDestroy () {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mWebView!=null){
			// The web view is released together with the fragment's view, then a dialog that is
			// still showing is dismissed.
			mWebView.destroy();
		}
		if(getDialog() != null && getDialog().isShowing()) {
			getDialog().dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebView!=null){
			// WebView.onResume and onPause are forwarded from the fragment lifecycle so the web
			// view pauses and resumes with the dialog.
			mWebView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWebView!=null){
			mWebView.onPause();
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Ids are looked up by name through ResourceUtil at runtime, so they are compared with
		// if-else rather than a switch on constants.
		if (id== ResourceUtil.getId(mContext, "yzx_top_article_im")){
			dismiss();
		}else if (id== ResourceUtil.getId(mContext, "yzx_top_article_goback")){
			// Back only steps through pages reached by following links; on the first loaded
			// content canGoBack is false and the tap does nothing.
			if (mWebView!=null&&mWebView.canGoBack()){
				mWebView.goBack();
			}

		}
	}
}
