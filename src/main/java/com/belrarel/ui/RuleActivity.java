/*
 * Shows the help page from the server's /LocalAlbums/help path in a WebView with JavaScript
 * enabled, and keeps link navigation inside that WebView. The back key first steps back through
 * the page history and leaves the screen only when there is none; the exit icon closes the screen
 * with a right-slide animation.
 */
package com.belrarel.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseActivity;

/**
 * 帮助页面
 */
public class RuleActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_exit;
	private WebView guideWebView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rule_activity);
		initView();
		initWebView();
	}

	public void initWebView() {
		guideWebView = (WebView) findViewById(R.id.webView1);
		guideWebView.getSettings().setJavaScriptEnabled(true);
		guideWebView.getSettings().setDefaultTextEncodingName("utf-8");
		String helpUrl = BaseAPI.getServer() + "/LocalAlbums/help";
		guideWebView.loadUrl(helpUrl);
		guideWebView.setWebViewClient(new mWebViewClient());
		// 在进度条中显示网站的打开过程，出现一个进度百分比
		guideWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				RuleActivity.this.setTitle(R.string.app_name);
				// Activity.setProgress takes 0 to 10000, so the page's 0 to 100 is scaled by 100;
				// 50 percent becomes 5000.
				RuleActivity.this.setProgress(progress * 100);

				if (progress == 100) {
					RuleActivity.this.setTitle(R.string.app_name);
				}

			}
		});
	}

	private class mWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation in this WebView instead of
			// passing it to a browser.
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * 监听返回键，网页可后退时先后退
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (guideWebView != null && keyCode == KeyEvent.KEYCODE_BACK
				&& guideWebView.canGoBack()) {
			guideWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initView() {
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}

	}
}
