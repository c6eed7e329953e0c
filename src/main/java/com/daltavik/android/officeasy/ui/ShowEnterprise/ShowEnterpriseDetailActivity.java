package com.daltavik.android.officeasy.ui.ShowEnterprise;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Company;
import com.daltavik.android.officeasy.ui.Aed.AedListActivity;
import com.daltavik.android.officeasy.ui.Common.WebViewWithTopbarActivity;
import com.daltavik.android.officeasy.util.DialogUtils;

import java.util.List;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

public class ShowEnterpriseDetailActivity extends BaseAppCompatActivity {

    /**
     * Deserialized from the intent in onCreate; every later method reads its fields, so a Company
     * must be supplied under the "Company" key before anything else runs.
     */
    private Company company;

    private TextView titleName;
    private ImageButton backBtn;
    private ImageView coverimageIV;
    private TextView shortdescriptionTV;
    private TextView fullDescriptionWV;
    private Button navigationBtn;
    /**
     * Holds the most recently created OK dialog; each click listener dismisses whatever this field
     * refers to at the moment it runs.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_enterprise_detail);

        // getSerializableExtra returns null when the extra is absent, and company.Name is read a
        // few lines below, so the caller must put a Company under this key.
        company = (Company)getIntent().getSerializableExtra("Company");

        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        coverimageIV = (ImageView) findViewById(R.id.show_enterprise_detail_coverimage_iv);
        shortdescriptionTV = (TextView) findViewById(R.id.show_enterprise_detail_shortdescription_tv);
        fullDescriptionWV = (TextView) findViewById(R.id.show_enterprise_detail_fullDescription_wv);
        navigationBtn = (Button) findViewById(R.id.enterprise_detail_navigation_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleName.setText(company.Name);

        // The view's background is cleared only when there is a cover image to load; otherwise the
        // layout's background stays visible.
        if(company.CoverImage != null) {
            coverimageIV.setBackground(null);
            Glide.with(this).load(company.CoverImage.ImageURL).into(coverimageIV);
        }

        shortdescriptionTV.setText(company.ShortDescription);

        // The parser is built on the TextView that will show the HTML, and Html.fromHtml asks it
        // for a drawable for each img tag it meets.
        AedListActivity.URLImageParser p = new AedListActivity.URLImageParser(fullDescriptionWV);
        if(company.FullDescription != null) {
            // With a null full description Html.fromHtml is skipped and the view keeps its layout
            // text.
            Spanned htmlSpan = Html.fromHtml(company.FullDescription, p, null);
            fullDescriptionWV.setText(htmlSpan);
        }

        navigationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go to the website helper, not to navigation() or the map helpers below.
                goToOfficialWebsite();
            }
        });
    }
    /**
     * Shows an OK dialog when the company has no address, and otherwise passes the address on to
     * goToBaiduMap for driving directions.
     */
    private void navigation(){
        if(company.Address == null){
            dialog = new AlertDialog.Builder(this,R.style.DialogStyle).create();
            DialogUtils.showCustomOKDialog(dialog, "暂时没有地址！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();
                }
            });
        }else{
            goToBaiduMap();
        }
    }

    private void goToOfficialWebsite(){
        if(company.WebSite != null) {
            String webUrl = null;
            if(company.WebSite.indexOf("https://") == -1 && company.WebSite.indexOf("http://") == -1){
                webUrl = "http://"+company.WebSite;
            }else{
                webUrl = company.WebSite;
            }

            Intent intent = new Intent(ShowEnterpriseDetailActivity.this, WebViewWithTopbarActivity.class);
            intent.putExtra("URL", webUrl);
            // The company name travels next to the URL under the "title" key for the page's top
            // bar.
            intent.putExtra("title", company.Name);

            startActivity(intent);
        }else{
            dialog = new AlertDialog.Builder(this,R.style.DialogStyle).create();
            DialogUtils.showCustomOKDialog(dialog, "暂时没有官网地址！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();
                }
            });
        }
    }

    /**
     * Detects the map app by its package name; when it is missing an OK dialog is shown, and
     * otherwise an implicit intent opens a driving-direction deep link whose destination is the
     * raw address and whose src is this app's package name.
     */
    private void goToBaiduMap(){
        if (!isInstalled("com.baidu.BaiduMap")) {
            dialog = new AlertDialog.Builder(this,R.style.DialogStyle).create();
            DialogUtils.showCustomOKDialog(dialog, "请先安装百度地图客户端", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onResume();
                }
            });
        }else {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/direction?destination="+ company.Address
                    +"&mode=driving&src="+getPackageName()));
            startActivity(intent);					//启动调用
        }
    }

    /**
     * Builds a LemonHello sheet with two actions; each action hides the sheet first and then runs
     * its map helper, so the sheet is gone before any dialog or other app appears.
     */
    private void ShowChoise(){
        LemonHelloInfo info = new LemonHelloInfo()
                .setTitle("请选择导航工具")
                .setContent("")
                .addAction(new LemonHelloAction("百度地图", Color.BLACK, new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                        lemonHelloView.hide();
                        goToBaiduMap();
                    }
                }))
                .addAction(new LemonHelloAction("高德地图", Color.BLACK, new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                        lemonHelloView.hide();
                        goToGaodeMap();
                    }
                }));
        info.show(this);
    }

    /**
     *  显示普通的提示信息
     */
    private void showNormalDialog(String s){
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(ShowEnterpriseDetailActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(s);
        // The positive button's listener is empty because an AlertDialog closes itself when one of
        // its buttons is clicked.
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.show();
    }

    /**
     * Builds a navigation URI from this app's package name and fixed point-of-interest parameters,
     * then sends a VIEW intent restricted to the map package.
     */
    private void goToGaodeMap(){
        if(!isInstalled("com.autonavi.minimap")){
            showNormalDialog("请先安装高德地图客户端");
        }

        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append(getPackageName());
        stringBuffer.append("&poiname=朝安&lat=23.0276420325&lon=113.13362348962&dev=0");

        stringBuffer.append("&dev=").append(0).append("&style=").append(2);


        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri
                .parse(stringBuffer.toString()));
        // setPackage limits the intent to that one package, so no other app that handles the URI
        // scheme can receive it.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Scans every installed package returned with flags 0 and compares exact package names; a null
     * list or no match yields false.
     */
    private boolean isInstalled(String package_name) {
        PackageManager pm = getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if(pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(package_name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws its bitmap at the origin once one has been set and draws nothing before that, so a
     * placeholder handed to Html can be filled in later by URLImageParser.
     */
    public static class URLDrawable extends BitmapDrawable {
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

    /**
     * An Html.ImageGetter that returns an empty URLDrawable at once and fills it when Glide
     * finishes loading the bitmap.
     */
    public static class URLImageParser implements Html.ImageGetter {
        TextView mTextView;

        public URLImageParser(TextView textView) {
            this.mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            final URLDrawable urlDrawable = new URLDrawable();

            // get the actual source
            Glide.with(mTextView.getContext())
                    .load(source)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            urlDrawable.bitmap = resource;
                            // Bounds are set to the bitmap's pixel size because a new drawable
                            // starts with empty bounds and would take no space in the laid-out
                            // text.
                            urlDrawable.setBounds(0,0,resource.getWidth(),resource.getHeight());
                            // redraw the image by invalidating the container
                            mTextView.invalidate();
                            // re-set text to fix images overlapping text
                            mTextView.setText(mTextView.getText());
                        }
                    });

            // Returned before the image has loaded; until onResourceReady runs, this drawable
            // draws nothing.
            return urlDrawable;
        }
    }

}
