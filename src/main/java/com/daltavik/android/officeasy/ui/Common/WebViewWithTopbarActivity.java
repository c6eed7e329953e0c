/*
 * Shows one web page under a title bar, both taken from the starting intent, and keeps link taps
 * inside the page where it can. Web links load in place with headers from header(), which adds a
 * bearer token only for the API's own host, while other schemes are passed to the system. The
 * loading view shows progress until a page finishes, or an empty state when no URL was given, and
 * back steps through page history before closing.
 */
package com.daltavik.android.officeasy.ui.Common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.widget.EnhancedWebView;
import com.daltavik.android.officeasy.widget.LoadingView;

import java.util.HashMap;
import java.util.Map;

/**
 * 带标题栏的网页：extras "URL"（要打开的网页）和"title"（标题）
 */
public class WebViewWithTopbarActivity extends BaseAppCompatActivity {

    private EnhancedWebView mWebView;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_with_topbar);

        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        ((TextView) findViewById(R.id.title_name_tv)).setText(intent.getStringExtra("title"));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadingView = findViewById(R.id.loading_view);
        mWebView = findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // Hides the loading view each time a page finishes, including later in-page
                // navigations.
                loadingView.setStatue(LoadingView.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页链接在本页打开，电话、应用市场等其它链接交给系统
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Headers are rebuilt for every new URL, so the token follows only links that
                    // stay on the API host.
                    view.loadUrl(url, header(url));
                } else {
                    try {
                        // tel: links open the dialer; any other scheme goes to whichever app
                        // handles ACTION_VIEW, and when none exists the error is only logged.
                        startActivity(new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in every case stops the WebView from loading the URL by itself.
                return true;
            }
        });

        // A missing or empty URL shows the no-data state and loads nothing.
        if (TextUtils.isEmpty(url)) {
            loadingView.setStatue(LoadingView.NO_DATA);
        } else {
            loadingView.setStatue(LoadingView.LOADING);
            mWebView.loadUrl(url, header(url));
        }
    }

    /**
     * 只有后端自己的网页带上登录token，第三方网页（商家、企业官网）不带
     */
    private Map<String, String> header(String url) {
        Map<String, String> header = new HashMap<>();
        // A URL whose host cannot be read gets an empty header map.
        String host = Uri.parse(url).getHost();
        // The API host comes from the officeasy.api system property, with a built-in fallback; the
        // comparison is exact and case-sensitive.
        if (host != null && host.equals(Uri.parse(System.getProperty("officeasy.api", "https://api.workspace-app.example/")).getHost())) {
            header.put("Authorization", "Bearer " + SharePreferenceUitls.get(this, "access_token", ""));
        }
        return header;
    }

    @Override
    public void onBackPressed() {
        // The title-bar button and the system back key both step back through page history first,
        // closing only when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
