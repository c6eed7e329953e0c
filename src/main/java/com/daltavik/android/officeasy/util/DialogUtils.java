/*
 * Builds and shows the app's dialogs: a loading dialog chosen by a style constant, and alert
 * dialogs whose content is replaced with the common_dialog layout. Each alert method first shows
 * the dialog, then sets the layout on its window and looks up the message, OK, cancel and divider
 * views in it, so those lookups depend on that layout having those ids. The variants with only an
 * OK button hide the cancel button and the divider.
 */
package com.daltavik.android.officeasy.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.widget.IosLoadingDialog;

public class DialogUtils {

    /**
     * Style keys for createProgressDialog; only IOS_STYLE produces a dialog.
     */
    public static final int IOS_STYLE = 0x01;
    public static final int MD_STYLE = 0x02;


    public static ProgressDialog createProgressDialog(Context context, int style){
        ProgressDialog dialog = null;
        // MD_STYLE and any unknown value leave dialog null, so callers get null back and must
        // check before using it.
        switch (style){
            case IOS_STYLE:
                dialog = new IosLoadingDialog(context);
                // The transparent window background lets the loading dialog's own layout show
                // without the default window background behind it.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                break;
            case MD_STYLE:
                break;
        }
        return dialog;
    }

    /**
     * show common dialog
     *
     * @param context the host context
     * @param message the message
     */
    public static void showDialog(Context context, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        // The dialog is shown before its content is set; the lookups below find views from
        // common_dialog, not from the builder.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.common_dialog);
        TextView contentTextView = (TextView) dialog.getWindow().findViewById(R.id.dialog_message);
        // Messages that contain either network error phrase are swapped for one fixed message.
        // Other messages, and null, go through unchanged.
        if (message != null) {
            if (message.contains("Unable to resolve host")) {
                // url地址无效
                message = "网络服务异常，请检查网络连接";
            }
        }
        if (message != null) {
            if (message.contains("failed to connect to")) {
                // 无法连接服务器

                message = "网络服务异常，请检查网络连接";
            }
        }
        contentTextView.setText(message);
        dialog.getWindow().findViewById(R.id.dialog_cancel_tv).setVisibility(View.GONE);
        dialog.getWindow().findViewById(R.id.vertical_line).setVisibility(View.GONE);
        // The OK button only dismisses the dialog and calls back to no one.
        dialog.getWindow().findViewById(R.id.dialog_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * show custom dialog
     *
     * @param alertDialog      the alert dialog, use new <code>AlertDialog.Builder(Context).create()</code> to get dialog
     * @param message          the message
     * @param onCustomListener the custom listener
     */
    public static void showCustomOKDialog(final AlertDialog alertDialog, String message, View.OnClickListener onCustomListener) {
        // The caller's listener replaces the OK action, so the dialog stays open unless that
        // listener dismisses it.
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.common_dialog);
        TextView contentTextView = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_message);
        contentTextView.setText(message);
        ((TextView)alertDialog.getWindow().findViewById(R.id.dialog_ok_tv)).setText("确定");
        alertDialog.getWindow().findViewById(R.id.dialog_cancel_tv).setVisibility(View.GONE);
        alertDialog.getWindow().findViewById(R.id.vertical_line).setVisibility(View.GONE);
        alertDialog.getWindow().findViewById(R.id.dialog_ok_tv).setOnClickListener(onCustomListener);
    }
    public static void showCustomOKCancelDialog(final AlertDialog alertDialog, String message, View.OnClickListener onCustomListener) {
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.common_dialog);
        TextView contentTextView = (TextView) alertDialog.getWindow().findViewById(R.id.dialog_message);
        contentTextView.setText(message);
        ((TextView)alertDialog.getWindow().findViewById(R.id.dialog_ok_tv)).setText("确定");
        // Cancel stays visible and always dismisses. OK runs the caller's listener, which must
        // dismiss the dialog itself if the dialog should close.
        alertDialog.getWindow().findViewById(R.id.dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().findViewById(R.id.dialog_ok_tv).setOnClickListener(onCustomListener);
    }
}
