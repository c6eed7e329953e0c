/*
 * Shows the details of one event from the OEActivity extra: cover, title, creation time and an
 * HTML introduction rendered in a WebView. The booking button opens EcAppointmentActivity in mode
 * "1" with the same event. A receiver registered in onCreate and removed in onDestroy listens for
 * the "android.intent.action.ec" broadcast that a successful booking sends, and finishes this
 * screen. URLDrawable and URLImageParser form an Html.ImageGetter that returns an empty drawable
 * at once and fills it once Glide has loaded the image.
 */
package com.daltavik.android.officeasy.ui.ECActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.util.DateUtil;
import com.daltavik.android.officeasy.util.HtmlUtil;

public class EcDetailActivity extends BaseAppCompatActivity {

    private TextView titleNameTv;
    private ImageButton backBtn;
    private TextView titleBarTv;

    private ImageView coverimageIV;
    private TextView titleTV;
    private TextView createTimeTV;
    private WebView introductionWv;
    private Button appointmentBtn;

    private Intent intent;
    private OEActivity oeActivity;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ec_detail);

        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleBarTv = (TextView) findViewById(R.id.titlebar_tv);
        appointmentBtn = (Button) findViewById(R.id.appointment_btn);

        titleNameTv.setText("活动介绍");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EcDetailActivity.this.finish();
            }
        });

        coverimageIV = (ImageView) findViewById(R.id.coverimage_iv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        createTimeTV = (TextView) findViewById(R.id.createTime_tv);
        introductionWv = (WebView) findViewById(R.id.introduction_wv);

        intent = getIntent();
        oeActivity = (OEActivity) intent.getSerializableExtra("OEActivity");

        if (oeActivity.CoverImage != null) {
            Glide.with(this).load(oeActivity.CoverImage.ImageURL)
                    .placeholder(R.mipmap.scale_placeholder).into(coverimageIV);
        }

        titleTV.setText(oeActivity.Title);
        createTimeTV.setText(DateUtil.getDateForActivityItemCreatedTime(oeActivity.CreatedAt));

        // The WebView is configured and loaded only when the event has an introduction; otherwise
        // it stays empty.
        if (oeActivity.Introduction != null) {
            introductionWv.getSettings().setJavaScriptEnabled(true);
            introductionWv.getSettings().setDomStorageEnabled(true);
            introductionWv.getSettings().setAllowContentAccess(true);
            introductionWv.getSettings().setAppCacheEnabled(true);
            introductionWv.getSettings().setDisplayZoomControls(true);
            introductionWv.getSettings().setUseWideViewPort(true);
            introductionWv.setPadding(0, 0, 0, 0);

            introductionWv.setWebChromeClient(new WebChromeClient());
            introductionWv.setWebViewClient(new WebViewClient() {
                // Opens followed links inside this WebView instead of handing them to another app;
                // returning true marks the URL as handled here.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            // The introduction is wrapped by HtmlUtil.formatHtmlBody and loaded as text/html in
            // UTF-8.
            introductionWv.loadDataWithBaseURL("定制活动", HtmlUtil.formatHtmlBody(oeActivity.Introduction), "text/html", "utf-8", null);
        }

        appointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EcDetailActivity.this, EcAppointmentActivity.class);
                intent.putExtra("OEActivity", oeActivity);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        // Registered for the whole life of the activity, so a booking completed in
        // EcAppointmentActivity closes this screen while it sits behind; the unregister in
        // onDestroy must match this call or the receiver stays registered.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ec");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EcDetailActivity.this.finish();
        }
    }

    /**
     * Draws nothing until bitmap is set, then draws it at the top left with the drawable's own
     * paint.
     */
    public static class URLDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

    public static class URLImageParser implements Html.ImageGetter {
        TextView mTextView;

        public URLImageParser(TextView mTextView) {
            this.mTextView = mTextView;
        }

        /**
         * Returns the drawable at once with no bounds, because Html lays out text synchronously.
         * When Glide delivers the bitmap, the bounds take its size, for example 300 by 200, and
         * setting the text again makes the TextView measure and draw the image anew.
         */
        @Override
        public Drawable getDrawable(String source) {
            final URLDrawable urlDrawable = new URLDrawable();
            Glide.with(mTextView.getContext())
                    .load(source)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            urlDrawable.bitmap = resource;
                            urlDrawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                            mTextView.invalidate();
                            mTextView.setText(mTextView.getText());
                        }
                    });
            return urlDrawable;
        }
    }
}
