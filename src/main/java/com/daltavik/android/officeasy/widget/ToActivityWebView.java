package com.daltavik.android.officeasy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;

public class ToActivityWebView extends WebView {
    private Context mContext;

    /**
     * Only the two-argument constructor sets mContext and the client, so a view built from this
     * one or the three-argument one keeps default WebView behaviour.
     */
    public ToActivityWebView(Context context) {
        super(context);
    }

    public ToActivityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.getSettings().setJavaScriptEnabled(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded in place instead of going to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Intent intent = new Intent(mContext, WebViewWithTopbarActivity.class);
                intent.putExtra("URL", url);
                // NEW_TASK is needed because mContext may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", "OE商城");
                mContext.startActivity(intent);

                return null;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Intent intent = new Intent(mContext, WebViewWithTopbarActivity.class);
                intent.putExtra("URL", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", "OE商城");
                mContext.startActivity(intent);
                return null;
            }
        });
    }


    public ToActivityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
