/*
 * Shows one information article that arrives as a serialized OEInformation extra in the launching
 * Intent. Its HTML Content is rendered in a WebView, and its title, date and author fill the text
 * views above it. Links tapped inside the article open in the same WebView. An analytics event
 * with operation "detail" is logged once per creation.
 */
package com.daltavik.android.officeasy.ui.OEInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEInformation;
import com.daltavik.android.officeasy.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class OEInfoActivity extends BaseAppCompatActivity {
    private TextView titleName;
    private WebView infoView;
    private ImageButton backBtn;

    private TextView infoTitle;
    private TextView infoAuthor;
    private TextView infoDate;

    private OEInformation oeInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oeinfo);
        titleName = (TextView) findViewById(R.id.title_name_tv);
        infoView = (WebView) findViewById(R.id.infoView);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        infoTitle = (TextView) findViewById(R.id.infoTitle);
        infoAuthor = (TextView) findViewById(R.id.infoAuthor);
        infoDate = (TextView) findViewById(R.id.infoDate);
        Intent intent = getIntent();
        // OEInfoListActivity's adapter puts this extra when an item is tapped. It must be present,
        // because Content, Title and CreatedAt are read from it below without a null check.
        oeInformation = (OEInformation) intent.getSerializableExtra("OEInformation");

        titleName.setText("资讯");

        // JavaScript, DOM storage and the app cache are all switched on so that article HTML that
        // relies on scripts or web storage can run inside the view.
        infoView.getSettings().setJavaScriptEnabled(true);
        infoView.getSettings().setDomStorageEnabled(true);
        infoView.getSettings().setAllowContentAccess(true);
        infoView.getSettings().setAppCacheEnabled(true);
        infoView.getSettings().setDisplayZoomControls(true);
        // A 45-pixel bottom padding leaves space below the rendered page.
        infoView.setPadding(0, 0, 0, 45);
        infoView.setWebChromeClient(new WebChromeClient());
        infoView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//在点击请求的是链接才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }
        });
        // Content is an HTML string, not a URL; it is decoded as UTF-8, and null is passed as the
        // history URL.
        infoView.loadDataWithBaseURL("资讯", oeInformation.Content, "text/html", "utf-8", null);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        infoTitle.setText(oeInformation.Title);
        infoDate.setText(DateUtil.getDateToyyyyMMdd(oeInformation.CreatedAt));
        // CreatedBy is optional; when it is null, the author view keeps whatever text the layout
        // gives it.
        if (oeInformation.CreatedBy != null) {
            infoAuthor.setText(oeInformation.CreatedBy.UserName);
        }

        // This is the same "information" event that the list screen logs, with the operation value
        // telling detail views apart from list views.
        HashMap<String, String> map = new HashMap<>();
        map.put("operation", "detail");
        MobclickAgent.onEvent(this, "information",map);
    }
}
