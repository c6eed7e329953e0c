/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android, not served by any registry here):
 * only what the app calls. See UploadManager.
 */
package com.qiniu.android.storage;

import java.util.Map;

/** Per-upload options: extra form params ("x:" names), the file's mime type, progress and cancel
 * (checkCrc is taken and not used: the stand-in service keeps the bytes as they came). */
public final class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
