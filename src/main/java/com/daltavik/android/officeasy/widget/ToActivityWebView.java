/*
 * A WebView that hands each link the user follows to WebViewWithTopbarActivity instead of loading
 * it in place. Only the constructor taking an AttributeSet stores the context, enables JavaScript,
 * hides the scrollbars and installs the intercepting client; the other two constructors keep the
 * stock WebView behaviour.
 */
package com.daltavik.android.officeasy.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;

public class ToActivityWebView extends WebView {
    /**
     * Used to start the new activity; only the attribute constructor sets it.
     */
    private Context mContext;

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
                // A followed link opens in its own screen; the page itself and its images, scripts
                // and styles load here as usual.
                Intent intent = new Intent(mContext, WebViewWithTopbarActivity.class);
                intent.putExtra("URL", url);
                // NEW_TASK allows the start to succeed when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", "OE商城");
                mContext.startActivity(intent);
                // Returning true tells the WebView not to load the URL itself.
                return true;
            }
        });
    }


    public ToActivityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
