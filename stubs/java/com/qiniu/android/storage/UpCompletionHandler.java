/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android, not served by any registry here):
 * only what the app calls. See UploadManager.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Told on the main thread how one upload ended: its key, the result, and the service's JSON answer (null on failure). */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
