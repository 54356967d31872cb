/*
 * Downloads an update package from the URL in a GDVersionInfo into the app's external files
 * directory, streaming it with OkHttp on a background thread. downloadBreakpoint checks the URL,
 * enqueues the request and writes the body to a file while reporting percentage progress.
 * onSuccess and onError relay each result to a GDDownloadCallback on the main thread through a
 * shared main-looper Handler. onError also passes the failing URL and message to a GDHttpError
 * built from the constructor's Context.
 */
package com.gd.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gd.sdk.dto.GDVersionInfo;
import com.gd.sdk.util.GDFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GDDownload {
    /**
     * Bound to the main looper, so both onSuccess and onError deliver to GDDownloadCallback on the
     * UI thread rather than on OkHttp's worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OkHttpClient client = GDOkhttp.getOkhttp();

    private GDHttpError mGDHttpError;

    public GDDownload(Context context) {
        mGDHttpError = new GDHttpError(context);
    }

    /**
     * With range true, the request carries a Range header that starts at byte 0, so the whole file
     * is still requested from the beginning. An empty URL is reported through onError before any
     * request is made.
     */
    public void downloadBreakpoint(final Context context, final GDVersionInfo info, boolean range, final GDDownloadCallback gdDownloadCallback) {
        if (TextUtils.isEmpty(info.getSdkUpdateUrl())) {
            onError(info.getSdkUpdateUrl(), "SdkUpdateUrl is null", info, gdDownloadCallback);
            return;
        }
        new FormBody.Builder();

        Request.Builder builder = new Request.Builder();
        builder.url(info.getSdkUpdateUrl());
        if (range) {
            // 设置分段下载的Range头信息
            builder.addHeader("Range", "bytes=" + 0);
        }
        Request request = builder.build();


        GDOkhttp.getOkhttp().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onError(call.request().url().toString(), e.getMessage(), info, gdDownloadCallback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                if (response.isSuccessful()) {
                    long total = response.body().contentLength();
                    InputStream inputStream = response.body().byteStream();
                    // The file name comes from the URL via GDFile, so downloading the same URL
                    // again reuses the same file.
                    File file = new File(context.getExternalFilesDir(null), GDFile.getFileName(info.getSdkUpdateUrl()));
                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    try {
                    // Truncating first stops bytes left over from an earlier, longer file from
                    // trailing the new content.
                    randomAccessFile.setLength(0L);
                    randomAccessFile.seek(0L);
                    byte[] buffer = new byte[2048];
                    int len;
                    long downloaded = 0L;
                    long sum = 0L;
                    String progress = null;
                    while ((len = inputStream.read(buffer)) > 0) {
                        randomAccessFile.write(buffer, 0, len);
                        sum += len;
                        downloaded = sum + 0L;
                        // Progress is sent only when the server gives a length. For 1024 of 4096
                        // bytes, value is 0.25 and progress is "25". DecimalFormat("0") rounds to
                        // a whole number, so the same percentage may be reported several times.
                        if (total > 0L) {
                            double value = (double) downloaded / total;
                            progress = new DecimalFormat("0").format(value * 100);
                            onSuccess(progress, false, file.getAbsolutePath(), info, gdDownloadCallback);
                        }
                    }
                    // An unknown length (total -1 or 0) finishes with "100". A known length
                    // finishes with the last percentage only when every byte has arrived. If the
                    // stream ends short, no finished callback is sent.
                    if (total <= 0L || downloaded == total) {
                        onSuccess(total > 0L ? progress : "100", true, file.getAbsolutePath(), info, gdDownloadCallback);
                    }
                    } finally {
                        randomAccessFile.close();
                    }
                } else {
                    onError(call.request().url().toString(), response.message(), info, gdDownloadCallback);
                }
                } finally {
                    // Closing in finally releases the connection on both the success path and the
                    // error path.
                    response.close();
                }
            }
        });
    }

    /**
     * Both methods run on the main thread. onDownload may fire many times with isFinished false
     * and at most once with true.
     */
    public interface GDDownloadCallback {
        void onDownload(String downloadProgress, boolean isFinished, String filePath, GDVersionInfo info);
        void onDownloadError(String url, String msgInfo, GDVersionInfo info);
    }

    public void onSuccess(String downloadProgress, boolean isFinished, String filePath, GDVersionInfo info, final GDDownloadCallback gdDownloadCallback) {
        if (gdDownloadCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gdDownloadCallback.onDownload(downloadProgress, isFinished, filePath, info);
                }
            });
        }
    }

    /**
     * Besides notifying the callback, this method reports the URL and message to GDHttpError with
     * code 0 on the calling thread, even when no callback was given.
     */
    public void onError(final String url, final String msgInfo, GDVersionInfo info, final GDDownloadCallback gdDownloadCallback) {
        if (gdDownloadCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gdDownloadCallback.onDownloadError(url, msgInfo, info);
                }
            });
        }
        GDHttpBody body = new GDHttpBody();
        body.setUrl(url);
        mGDHttpError.postHttpError(0, body, msgInfo);
    }
}
