/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android; the served com.qiniu:qiniu-android-sdk,
 * made as the app makes it, uploads to Qiniu's own hosts, which cannot be reached here):
 * only what the app calls. See UploadManager.
 */
package com.qiniu.android.storage;

/** Asked before an upload is sent; true ends it as cancelled. */
public interface UpCancellationSignal {
    boolean isCancelled();
}
