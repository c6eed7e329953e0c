/*
 * Fills a merchant detail screen from the OEStore in the starting intent, with the title also read
 * from the intent. Each field goes straight into its text view. SupportDelivery is a string
 * compared with "true" ignoring case, so null or any other value reads as no delivery. The full
 * description is rendered as HTML, and tapping the phone number opens the dialer.
 */
package com.daltavik.android.officeasy.ui.Discount;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.model.OEStore;
import com.daltavik.android.officeasy.ui.Aed.AedListActivity;

/**
 * 优惠商家详情：从列表带来的 "OEStore"，点电话拨号
 */
public class DiscountDetailActivity extends BaseAppCompatActivity {

    private OEStore oeStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_detail);
        // The store extra must be present: it is dereferenced on the next lines and a missing one
        // would throw there.
        oeStore = (OEStore) getIntent().getSerializableExtra("OEStore");

        ((TextView) findViewById(R.id.title_name_tv)).setText(getIntent().getStringExtra("title"));
        ((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView coverIV = (ImageView) findViewById(R.id.discount_detail_cover_iv);
        // The cover image is preferred and the logo is the fallback; with neither, the image view
        // keeps its layout default.
        if (oeStore.CoverImage != null) {
            Glide.with(this).load(oeStore.CoverImage.ImageURL).into(coverIV);
        } else if (oeStore.Logo != null) {
            Glide.with(this).load(oeStore.Logo.ImageURL).into(coverIV);
        }
        ((TextView) findViewById(R.id.discount_detail_name_tv)).setText(oeStore.Name);
        ((TextView) findViewById(R.id.discount_detail_discounttype_tv)).setText(oeStore.DiscountTypeName);
        ((TextView) findViewById(R.id.discount_detail_category_tv)).setText(oeStore.CategoryName);
        ((TextView) findViewById(R.id.discount_detail_shortdescription_tv)).setText(oeStore.ShortDescription);
        ((TextView) findViewById(R.id.discount_detail_address_tv)).setText(oeStore.Address);
        ((TextView) findViewById(R.id.discount_detail_contact_tv)).setText(oeStore.ContactPerson);
        ((TextView) findViewById(R.id.discount_detail_delivery_tv)).setText("true".equalsIgnoreCase(oeStore.SupportDelivery) ? "支持配送" : "不支持配送");

        TextView announcementTV = (TextView) findViewById(R.id.discount_detail_announcement_tv);
        // A null or empty announcement hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(oeStore.Announcement)) {
            announcementTV.setVisibility(View.GONE);
        } else {
            announcementTV.setText(oeStore.Announcement);
        }

        TextView fullDescriptionTV = (TextView) findViewById(R.id.discount_detail_fulldescription_tv);
        if (oeStore.FullDescription != null) {
            // Parsed as HTML, with AedListActivity.URLImageParser supplying drawables for img tags
            // and no custom tag handler; when FullDescription is null the view is left as laid
            // out.
            fullDescriptionTV.setText(Html.fromHtml(oeStore.FullDescription, new AedListActivity.URLImageParser(fullDescriptionTV), null));
        }

        TextView phoneTV = (TextView) findViewById(R.id.discount_detail_phone_tv);
        phoneTV.setText(oeStore.ContactNumber);
        phoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when the number is empty; otherwise ACTION_DIAL opens the dialer
                // with the number filled in, without placing the call.
                if (!TextUtils.isEmpty(oeStore.ContactNumber)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + oeStore.ContactNumber)));
                }
            }
        });
    }
}
