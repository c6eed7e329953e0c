/*
 * Shows the details of a project passed in through the intent: name, HTML introduction with inline
 * images, address, phone and an image carousel. The book button places a phone call to the contact
 * number; on API 23 and later it first asks for the call permission, and
 * onRequestPermissionsResult completes the call once that is granted. The nested URLImageParser
 * and URLDrawable load HTML images with Glide: the parser hands out an empty drawable at once and
 * fills it when the bitmap arrives.
 */
package com.daltavik.android.officeasy.ui.OEHouse;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.RollPagerViewAdapter;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.ui.Aed.AedListActivity;
import com.daltavik.android.officeasy.util.ConvertUtils;
import com.daltavik.android.officeasy.util.ToastUtils;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.IconHintView;

public class OEHouseActivity extends BaseAppCompatActivity {

    /**
     * Set to the newest instance in onCreate, giving other code static access to this activity.
     */
    public static OEHouseActivity instance;
    private ImageButton backBtn; //回退按钮
    private Project oeHouse;
    /**
     * 控件
     */
    private RollPagerView banner_slider; //轮播控件
    private TextView titleName;
    private TextView houseIntroduction; //项目介绍
    private TextView houseLocation; //项目位置
    private TextView houseLinkPhone; //项目电话
    private Button bookNow; //预订

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oehouse);
        instance = this;

        //初始化数据
        oeHouse = (Project) getIntent().getSerializableExtra("OEHouse");
        //初始化控件
        titleName = (TextView) findViewById(R.id.title_name_tv);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        houseIntroduction = (TextView) findViewById(R.id.houseIntroduction);
        houseLocation = (TextView) findViewById(R.id.houseLocation);
        houseLinkPhone = (TextView) findViewById(R.id.houseLinkPhone);
        bookNow = (Button) findViewById(R.id.bookNow);
        banner_slider = (RollPagerView) findViewById(R.id.banner_slider);
        initDetail();
    }

    private void initDetail() { //初始化数据
        titleName.setText(oeHouse.Name);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Images in the introduction HTML are resolved through AedListActivity's URLImageParser,
        // bound to houseIntroduction.
        AedListActivity.URLImageParser imgGetter = new AedListActivity.URLImageParser(houseIntroduction);
        houseIntroduction.setText(Html.fromHtml(oeHouse.Introduction, imgGetter, null));
        houseLocation.setText(oeHouse.Address);
        houseLinkPhone.setText(oeHouse.ContactNumber);
        bookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no contact number.
                if (!TextUtils.isEmpty(oeHouse.ContactNumber)) {
                    //判断运行权限
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Request code 0 must match the check in onRequestPermissionsResult, which
                        // places the call once the user grants the permission.
                        if (ActivityCompat.checkSelfPermission(OEHouseActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(OEHouseActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + oeHouse.ContactNumber);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    } else {
                        // Below API 23 the permission is granted at install time, so the call is
                        // placed directly.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + oeHouse.ContactNumber);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
            }
        });
        // The carousel is only set up when the project has an image list; each image's ImageURL
        // becomes one page, in list order.
        if (oeHouse.Images != null) {
            String[] str = new String[oeHouse.Images.size()];
            for (int i = 0; i < str.length; i++) {
                str[i] = oeHouse.Images.get(i).ImageURL;
            }
            banner_slider.setAdapter(new RollPagerViewAdapter(str));
            banner_slider.setHintView(new IconHintView(this, R.mipmap.dot_white, R.mipmap.dot_gray, ConvertUtils.px2dip(this, 120)));
            banner_slider.setAnimationDurtion(300);
        }
    }

    //检查运行权限获取之后直接跳转
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // An empty result array leaves the call unplaced and shows no message.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checks the permission again right before ACTION_CALL and returns without
                    // calling if it is still not granted.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + oeHouse.ContactNumber);
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    ToastUtils.ToastLongCenter(this, "您拒绝了「Officeasy」所需要的相关权限!");
                }
            }
        }
    }

    /**
     * 用Glide加载HTML中的图片
     */
    public static class URLImageParser implements Html.ImageGetter {
        TextView mTextView;

        public URLImageParser(TextView textView) {
            mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Returned at once, empty and with zero bounds, because Html.fromHtml needs a drawable
            // synchronously; Glide fills it in later.
            final URLDrawable urlDrawable = new URLDrawable();

            Glide.with(mTextView.getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // When the bitmap arrives it is stored and the drawable is sized to the
                    // bitmap's pixels, then the same text is set again so the TextView lays the
                    // image out with its new bounds.
                    urlDrawable.bitmap = resource;
                    urlDrawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                    mTextView.invalidate();
                    mTextView.setText(mTextView.getText());
                }
            });

            return urlDrawable;
        }
    }

    public static class URLDrawable extends BitmapDrawable {
        /**
         * Null until Glide delivers the image, so draw paints nothing before then.
         */
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                // Draws at the drawable's own origin using its paint; the bounds set in
                // onResourceReady give it its size.
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }
}
