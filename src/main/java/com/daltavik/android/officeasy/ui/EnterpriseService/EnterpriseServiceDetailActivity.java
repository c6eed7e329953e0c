/*
 * Shows the details of one enterprise service passed as the "enterpriseService" extra. The title
 * and name are set at once, and the full description is fetched by the service Id and rendered as
 * HTML in a WebView. The booking button opens the appointment page in mode "1". A receiver
 * registered in onCreate and unregistered in onDestroy closes this page when the appointment page
 * broadcasts a successful booking. Two nested helpers implement Html.ImageGetter, loading images
 * into a TextView through Glide.
 */
package com.daltavik.android.officeasy.ui.EnterpriseService;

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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.EnterpriseService;
import com.daltavik.android.officeasy.model.EnterpriseServiceDetail;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.HtmlUtil;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class EnterpriseServiceDetailActivity extends BaseAppCompatActivity {

    private TextView titleName;

    private ImageButton backBtn;

    private TextView NameTV;

    private WebView fulldescriptionWV;

    private Button appointmentBtn;

    private String title;

    private String id;

    private Intent intent;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private MyReceiver receiver;

    private EnterpriseServiceDetail enterpriseServiceDetail;
    private EnterpriseService enterpriseService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_service_detail);

        titleName = (TextView) findViewById(R.id.title_name_tv);

        backBtn = (ImageButton) findViewById(R.id.back_btn);

        NameTV = (TextView) findViewById(R.id.enterprise_detail_name_tv);

        fulldescriptionWV = (WebView) findViewById(R.id.enterprise_detail_fulldescription_wv);

        appointmentBtn = (Button) findViewById(R.id.appointment_btn);

        intent = getIntent();

        enterpriseService = (EnterpriseService) intent.getSerializableExtra("enterpriseService");

        titleName.setText(enterpriseService.Parent.Name);

        NameTV.setText(enterpriseService.Name);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterpriseServiceDetailActivity.this, EnterpriseServiceAppointmentActivity.class);
                intent.putExtra("enterpriseService", enterpriseService);
                intent.putExtra("type", "1");
                EnterpriseServiceDetailActivity.this.startActivity(intent);
            }
        });

        initData();

        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.enterprise");//action与接收器相同
        EnterpriseServiceDetailActivity.this.registerReceiver(receiver, filter);

    }

    /**
     * Makes one request. All WebView settings are applied inside onNext, so they take effect only
     * once the response has arrived and just before content is loaded.
     */
    private void initData() {
        SubscriberOnNextListener subscriberOnNextListener = new SubscriberOnNextListener<Response<JsonObject>>() {
            @Override
            public void onNext(Response<JsonObject> response) {
                // Converts the JSON body into the detail model; FullDescription from it is the
                // HTML shown below.
                enterpriseServiceDetail = ResponseConvertUtils.fromJson(response, EnterpriseServiceDetail.class);

                fulldescriptionWV.getSettings().setJavaScriptEnabled(true);

                fulldescriptionWV.getSettings().setDomStorageEnabled(true);

                fulldescriptionWV.getSettings().setAllowContentAccess(true);

                fulldescriptionWV.getSettings().setAppCacheEnabled(true);

                fulldescriptionWV.getSettings().setDisplayZoomControls(true);

                fulldescriptionWV.getSettings().setUseWideViewPort(true);

                fulldescriptionWV.setPadding(0, 0, 0, 0);

                fulldescriptionWV.setWebChromeClient(new WebChromeClient());

                // Loading the URL here and returning true keeps tapped links inside this WebView
                // instead of handing them to another app.
                fulldescriptionWV.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {


                        view.loadUrl(url);

                        return true;

                    }
                });

                // HtmlUtil.formatHtmlBody wraps the description before loading. The first argument
                // is a plain label, not a real URL, and no history URL is given.
                fulldescriptionWV.loadDataWithBaseURL("商务直通车", HtmlUtil.formatHtmlBody(enterpriseServiceDetail.FullDescription), "text/html", "utf-8", null);


            }
        };

        ProgressSubscriber subscriber = new ProgressSubscriber(subscriberOnNextListener, EnterpriseServiceDetailActivity.this);

        request.getEnterpriseServiceDetail(enterpriseService.Id, subscriber);
    }

    /**
     * Closes the activity on any broadcast that matches the filter registered in onCreate; the
     * Intent contents are ignored.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到消息后将自己关闭
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters in the lifecycle call that pairs with the registration in onCreate, so the
        // receiver cannot fire after this activity is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Returns an empty URLDrawable at once and lets Glide fill it in later. When the bitmap is
     * ready, the handler stores it, sizes the bounds to the bitmap's width and height, and sets
     * the TextView's text again so the layout is measured with the new size.
     */
    public static class URLImageParser implements Html.ImageGetter {

        TextView mTextView;

        public URLImageParser(TextView t) {

            this.mTextView = t;

        }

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

    /**
     * Draws the held bitmap at the top-left corner with its own paint, and draws nothing until the
     * bitmap field has been set.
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

}
