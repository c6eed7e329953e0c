/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android; the served com.qiniu:qiniu-android-sdk,
 * made as the app makes it, uploads to Qiniu's own hosts, which cannot be reached here):
 * only what the app calls. See com.qiniu.android.storage.UploadManager.
 */
package com.qiniu.android.http;

/** How an upload ended: the HTTP status, or a negative code for a failure before any answer. */
public final class ResponseInfo {
    public static final int Cancelled = -2;
    public static final int NetworkError = -1;
    public static final int FileError = -3;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo status:" + statusCode + ", error:" + error + "}";
    }
}
