/*
 * Shows the back button and loads the page named by the intent's "url" string extra in a WebView.
 * The bare WebViewClient keeps followed links inside this view instead of passing them to another
 * app.
 */
package com.telvilor.telescope.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.R;

/**
 * 显示 extra "url" 指向的网页
 */
public class SimpleWebView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		WebView webView = (WebView) findViewById(R.id.webview);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
