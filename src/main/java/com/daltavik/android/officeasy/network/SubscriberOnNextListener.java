/*
 * Callback handed to ProgressSubscriber; onNext receives the request's typed result.
 */
package com.daltavik.android.officeasy.network;

/**
 * 主要用于回调,转换数据,拿出数据类型
 */
public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}
