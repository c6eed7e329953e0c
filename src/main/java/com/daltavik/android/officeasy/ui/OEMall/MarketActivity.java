/*
 * Hosts MarketFragment in the market_fl container, and closes the screen directly on back press.
 */
package com.daltavik.android.officeasy.ui.OEMall;

import android.os.Bundle;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;

public class MarketActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        // Using commitAllowingStateLoss avoids an exception if the state has already been saved
        // when this commit runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.market_fl, new MarketFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
