/*
 * Shows the promo code screen: its title is set in code and the back button closes it. The body
 * comes entirely from the layout.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;

public class PromoCodeActivity extends BaseAppCompatActivity {
    TextView titleNameTv;
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        // The title is set here and not in the layout, so the shared title bar view can be reused.
        titleNameTv.setText("推荐码");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only finishes this activity and returns to whichever screen started it.
                PromoCodeActivity.this.finish();
            }
        });
    }
}
