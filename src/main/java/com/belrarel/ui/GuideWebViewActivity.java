/*
 * Shows the server's help page in a WebView with JavaScript on, below a title bar with a back
 * button. Links open inside the same view. Pause and resume are passed on to the WebView. The Back
 * key steps through the page history before it leaves the activity.
 */
package com.belrarel.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvanix.aralbum.R;
import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseActivity;

public class GuideWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView guideWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide_webview_activity);
		initView();
		initWebView();
	}

	public void initView() {
		super.initView();
		this.setTitle("功能介绍");
		this.setLeftBg(R.drawable.top_left_relat_back);
		this.setLeftText("返回");
		this.displayLeftText();
		top_left_relat.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// Pauses the WebView before the activity's own pause, and onResume resumes it after super,
		// so the two mirror each other.
		if (guideWebView != null) {
			guideWebView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (guideWebView != null) {
			guideWebView.onResume();
		}
	}

	public void initWebView() {
		guideWebView = (WebView) findViewById(R.id.webView1);
		guideWebView.getSettings().setJavaScriptEnabled(true);
		guideWebView.getSettings().setDefaultTextEncodingName("utf-8");
		guideWebView.loadUrl(BaseAPI.getServer() + "/LocalAlbums/help");
		// Makes link clicks load in this WebView and not in an external browser.
		guideWebView.setWebViewClient(new mWebViewClient());
		guideWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				GuideWebViewActivity.this.setTitle(R.string.app_name);
				// Window progress runs from 0 to 10000, so the WebView's 0–100 is multiplied by
				// 100, e.g. 45 becomes 4500.
				GuideWebViewActivity.this.setProgress(progress * 100);
				if (progress == 100)
					GuideWebViewActivity.this.setTitle(R.string.app_name);
			}
		});

	}

	private class mWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while the page has history; otherwise the default Back handling
		// closes the screen.
		if (guideWebView != null && keyCode == KeyEvent.KEYCODE_BACK
				&& guideWebView.canGoBack()) {
			guideWebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat:
			// The title bar button closes the screen even when the page has history.
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		default:
			break;
		}

	}
}
