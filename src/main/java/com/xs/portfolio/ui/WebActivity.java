package com.xs.portfolio.ui;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.xs.portfolio.persistence.BaseWebActivity;

/**
 * Shows the page at the "url" extra, titled with the "name" extra. Links followed in the page stay
 * in this view.
 */
public class WebActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("name"));
		wvMajor.getSettings().setJavaScriptEnabled(true);
		wvMajor.setWebViewClient(new WebViewClient());
		wvMajor.loadUrl(getIntent().getStringExtra("url"));
	}
}
