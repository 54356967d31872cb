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

import okhttp3.e;
import okhttp3.f;
import okhttp3.q;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

public class GDDownload {
    private Handler handler = new Handler(Looper.getMainLooper());
    private v client = GDOkhttp.getOkhttp();

    private GDHttpError mGDHttpError;

    public GDDownload(Context context) {
        mGDHttpError = new GDHttpError(context);
    }

    public void downloadBreakpoint(final Context context, final GDVersionInfo info, boolean range, final GDDownloadCallback gdDownloadCallback) {
        if (TextUtils.isEmpty(info.getSdkUpdateUrl())) {
            onError(info.getSdkUpdateUrl(), "SdkUpdateUrl is null", info, gdDownloadCallback);
            return;
        }
        new q.a();

        x.a builder = new x.a();
        builder.a(info.getSdkUpdateUrl());
        if (range) {
            // 设置分段下载的Range头信息
            builder.b("Range", "bytes=" + 0);
        }
        x request = builder.a();


        GDOkhttp.getOkhttp().a(request).a(new f() {

            @Override
            public void onFailure(e call, IOException e) {
                e.printStackTrace();
                onError(call.a().a().toString(), e.getMessage(), info, gdDownloadCallback);
            }

            @Override
            public void onResponse(e call, z response) throws IOException {
                if (response.c()) {
                    long total = response.g().b();
                    InputStream inputStream = response.g().c();
                    File file = new File(context.getExternalFilesDir(null), GDFile.getFileName(info.getSdkUpdateUrl()));
                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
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
                        double value = (double) downloaded / total;
                        progress = new DecimalFormat("0").format(value * 100);
                        onSuccess(progress, false, file.getAbsolutePath(), info, gdDownloadCallback);
                    }
                    if (total > 0L && downloaded == total) {
                        onSuccess(progress, true, file.getAbsolutePath(), info, gdDownloadCallback);
                    }
                } else {
                    onError(call.a().a().toString(), response.d(), info, gdDownloadCallback);
                }
            }
        });
    }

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
