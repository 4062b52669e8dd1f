/*
 * Shows help pages bundled in the app's assets inside a WebView. Both the on-screen back control
 * and the system back key step back through the WebView history first and close the screen only
 * when there is no page to go back to.
 */
package com.iflytek.voicegameagent.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.voicegameagent.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HelperActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null before that call.
	 */
	@ViewInject(R.id.helper_webview)
	private WebView helper_webview;
	
	/**
	 * Both overrides only call the defaults, so page loading keeps WebViewClient's standard
	 * handling.
	 */
	private WebViewClient client = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		ViewUtils.inject(this);
		initComponent();
	}

	private void initComponent() {
		helper_webview.setHorizontalScrollBarEnabled(true);
		helper_webview.setVerticalScrollBarEnabled(true);
		WebSettings settings = helper_webview.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("utf-8");
		helper_webview.setWebViewClient(client);
		helper_webview.loadUrl("file:///android_asset/qpbz/index.html");
	}
	
	/**
	 * Bound by ViewUtils.inject to the helper_back view.
	 */
	@OnClick(R.id.helper_back)
	private void OnBackClicked(View v) {
		if(helper_webview.canGoBack()) {
			helper_webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if(helper_webview.canGoBack()) {
			helper_webview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
