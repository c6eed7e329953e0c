/*
 * Bound to the main looper, so showing and dismissing happen on the UI thread whatever thread
 * sends the message. It holds at most one dialog. SHOW creates the dialog on first use and shows
 * it if hidden. DISMISS closes it and drops the reference, so the next SHOW builds a new one.
 */
package com.daltavik.android.officeasy.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltavik.android.officeasy.util.DialogUtils;

/**
 * 在主线程显示/关闭请求进度框：消息1显示，消息2关闭。用户取消进度框时通知ProgressCancelListener。
 */
public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private ProgressDialog pd;
    private Context context;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        // Using the main looper lets background request code post SHOW and DISMISS messages
        // safely.
        super(Looper.getMainLooper());
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {
        // A repeated SHOW reuses the existing dialog instead of stacking a second one.
        if (pd == null) {
            pd = DialogUtils.createProgressDialog(context, DialogUtils.IOS_STYLE);
            pd.setCancelable(cancelable);
            pd.setCanceledOnTouchOutside(cancelable);
            // The cancel listener is attached only for cancelable dialogs, since only those can be
            // cancelled by back or an outside touch.
            if (cancelable) {
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mProgressCancelListener.onCancelProgress();
                    }
                });
            }
        }
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The reference is dropped so the next SHOW builds a fresh dialog.
            pd = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                try {
                    initProgressDialog();
                } catch (RuntimeException e) {
                    // 页面已关闭（窗口无效）时不显示
                    pd = null;
                }
                break;
            case DISMISS_PROGRESS_DIALOG:
                try {
                    dismissProgressDialog();
                } catch (RuntimeException e) {
                    // The reference is dropped even when dismissing fails, so the next SHOW starts
                    // over.
                    pd = null;
                }
                break;
        }
    }
}
