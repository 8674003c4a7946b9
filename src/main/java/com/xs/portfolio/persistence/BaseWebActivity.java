/*
 * A web-page screen: after the base setup it inflates the webview layout and keeps its WebView in
 * wvMajor for subclasses.
 */
package com.xs.portfolio.persistence;

import android.os.Bundle;
import android.webkit.WebView;

import com.xs.portfolio.R;

/**
 * FileName: com.xs.portfolio.persistence.BaseWebActivity.java
 * Description: 基础的完成浏览网页的Activity
 */
public class BaseWebActivity extends BaseActivity {

    protected WebView wvMajor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, or findViewById finds no web_major view.
        setContentView(R.layout.activity_webview);
        wvMajor = (WebView) findViewById(R.id.web_major);
    }
}
