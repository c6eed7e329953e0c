/*
 * Shows a web page in an in-app WebView, with a button that either opens a separate app, passing
 * it the stored access token, or opens a download page when that app has no launch intent. The
 * page URL and title come from the URL and title extras. The first load carries an Authorization
 * Bearer header built from the stored access_token. The back button walks the WebView history
 * before closing the screen.
 */
package com.daltavik.android.officeasy.ui.Home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.util.SharePreferenceUitls;
import com.daltavik.android.officeasy.widget.EnhancedWebView;
import com.daltavik.android.officeasy.widget.LoadingView;

import java.util.HashMap;
import java.util.Map;

/**
 * kcool类
 */
public class KCoolActivity extends AppCompatActivity {

    private EnhancedWebView mNewWebView;
    private LoadingView loadingView;
    private TextView goToKCool;
    private ImageButton backBtn;
    private TextView titleNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcool);
        goToKCool = findViewById(R.id.goToKCool_btn);
        // A null launch intent means the package can't be launched, so the button switches to its
        // download label; the click handler checks again at tap time.
        if (getPackageManager().getLaunchIntentForPackage("com.fiberhome.kcool") == null) {
            goToKCool.setText("下载K-CooL");
        }
        goToKCool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getPackageManager().getLaunchIntentForPackage("com.fiberhome.kcool") == null){
                    Uri uri = Uri.parse("https://appstore.example/appstore/toScan.do?appID=cn.com.crc.crckcool");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else {
                    // The stored access_token is appended as the Token query value of the app's
                    // custom-scheme URI.
                    Uri uri = Uri.parse("crckcool://android?Token="+SharePreferenceUitls.get(KCoolActivity.this, "access_token", ""));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        mNewWebView = findViewById(R.id.webview);
        mNewWebView.getSettings().setJavaScriptEnabled(true);
        mNewWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // loadingView is assigned further down in onCreate; this works because
                // WebViewClient callbacks reach the main thread only after onCreate has returned.
                loadingView.setStatue(LoadingView.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing tel: goes to the dialer, and every other link loads in this
                // same WebView. Returning true stops the default handling. These follow-up loads
                // send no extra headers.
                if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        String accessTokenString = (String) SharePreferenceUitls.get(this, "access_token", "");
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + accessTokenString);
        // The header map applies only to this first request, not to later navigations.
        mNewWebView.loadUrl(url, header);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setStatue(LoadingView.LOADING);

        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        titleNameTv.setText(intent.getStringExtra("title"));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNewWebView.canGoBack()) {
                    mNewWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }
}
