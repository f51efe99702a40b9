/*
 * Activity holding a single WebView: initView fills the title bar, enables JavaScript and loads
 * the url extra. The back key steps back through the page history before it leaves, while the
 * title-bar button closes the screen at once.
 */
package com.belrarel.ui.drug;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;

/** Shows the page of the extra "url" under a title bar reading the extra "title". */
public class DrugknowledgeActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_activity);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		String title = getIntent().getStringExtra("title");
		setTitle(title == null ? "" : title);
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url extra the WebView stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the WebView has history; otherwise the activity
		// handles it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_left_relat) {
			finish();
		}
	}
}
