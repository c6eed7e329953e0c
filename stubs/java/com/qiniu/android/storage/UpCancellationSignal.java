/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android, not served by any registry here):
 * only what the app calls. See UploadManager.
 */
package com.qiniu.android.storage;

/** Asked before an upload is sent; true ends it as cancelled. */
public interface UpCancellationSignal {
    boolean isCancelled();
}
