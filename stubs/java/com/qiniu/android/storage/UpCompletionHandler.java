/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android; the served com.qiniu:qiniu-android-sdk,
 * made as the app makes it, uploads to Qiniu's own hosts, which cannot be reached here):
 * only what the app calls. See UploadManager.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Told on the main thread how one upload ended: its key, the result, and the service's JSON answer (null on failure). */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
