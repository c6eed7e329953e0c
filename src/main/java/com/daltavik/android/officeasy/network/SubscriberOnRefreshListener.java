/*
 * Callback with a single no-argument method, refresh(), which returns nothing.
 */
package com.daltavik.android.officeasy.network;

public interface SubscriberOnRefreshListener {
    void refresh();
}
