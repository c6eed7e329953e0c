/*
 * Callback that ProgressSubscriber implements so its dialog handler can end the subscription.
 */
package com.daltavik.android.officeasy.network;

public interface ProgressCancelListener {

    void onCancelProgress();
}
