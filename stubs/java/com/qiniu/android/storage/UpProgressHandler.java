/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android; the served com.qiniu:qiniu-android-sdk,
 * made as the app makes it, uploads to Qiniu's own hosts, which cannot be reached here):
 * only what the app calls. See UploadManager.
 */
package com.qiniu.android.storage;

/** Told how far an upload has gone, from 0 to 1. */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
