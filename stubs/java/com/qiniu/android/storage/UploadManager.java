/*
 * Stand-in for the Qiniu Android upload client (com.qiniu.android; the served com.qiniu:qiniu-android-sdk,
 * made as the app makes it, uploads to Qiniu's own hosts, which cannot be reached here):
 * only what the app calls. Like the real client's form upload, put() posts a multipart form with
 * token, key and file (plus UploadOptions params) to the upload host, here the system property
 * officeasy.upload (the stand-in backend's /upload in runs and tests), and tells the handler on the
 * main thread with the key, a ResponseInfo and the service's JSON answer.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    /** Uploads the file at filePath under key with an upload token; the handler is told on the main thread. */
    public void put(String filePath, final String key, String token, final UpCompletionHandler handler, UploadOptions options) {
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        File file = new File(filePath);
        if (!file.isFile()) {
            done(handler, key, new ResponseInfo(ResponseInfo.FileError, "file not found: " + filePath), null);
            return;
        }
        if (opts.cancellationSignal != null && opts.cancellationSignal.isCancelled()) {
            done(handler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (opts.params != null) {
            for (Map.Entry<String, String> e : opts.params.entrySet()) {
                form.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        form.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(opts.mimeType), file));
        String host = System.getProperty("officeasy.upload", "https://upload.qiniup.com");
        CLIENT.newCall(new Request.Builder().url(host).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(handler, key, new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e)), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = null;
                String error = null;
                try {
                    json = new JSONObject(response.body().string());
                    error = json.optString("error", null);
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                // Progress is reported once, as 1.0, and only after a 200 answer with no error;
                // the Qiniu client reports it repeatedly while the bytes go out.
                if (response.code() == 200 && error == null && opts.progressHandler != null) {
                    final UpProgressHandler progress = opts.progressHandler;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.progress(key, 1.0);
                        }
                    });
                }
                done(handler, key, new ResponseInfo(response.code(), error), response.code() == 200 ? json : null);
            }
        });
    }

    private void done(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject json) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, json);
            }
        });
    }
}
