/*
 * A centred progress dialog with no background dim, styled by R.style.Dialog, whose content comes
 * from the dialog_loading_ios layout. The back key or a touch outside it can dismiss it.
 */
package com.daltavik.android.officeasy.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.daltavik.android.officeasy.R;

/**
 * A loading dialog akin to ios
 */
public class IosLoadingDialog extends ProgressDialog implements View.OnClickListener {
    public IosLoadingDialog(Context context) {
        super(context, R.style.Dialog);

        // The gravity and dim fields are set directly on the window's current attributes object.
        WindowManager.LayoutParams WMLP = getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        WMLP.dimAmount = 0;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout is set after ProgressDialog's own onCreate, so it becomes the
        // dialog's content.
        setContentView(R.layout.dialog_loading_ios);
    }

    /**
     * Empty body: clicks have no effect, and nothing in this class registers this listener.
     */
    @Override
    public void onClick(View v) {


    }
}
