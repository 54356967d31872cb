/*
 * Supplies the OkHttp client used by the http classes: each getOkhttp call goes through a lazily
 * created, synchronized shared instance and builds a new client with 60-second connect, write and
 * read timeouts and retry on connection failure.
 */
package com.gd.sdk.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GDOkhttp {
    public static final int TIMEOUT = 60000;

    private static GDOkhttp instance;

    private OkHttpClient init() {
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
        return client;
    }

    public static OkHttpClient getOkhttp() {
        return getInstance().init();
    }

    private static synchronized GDOkhttp getInstance() {
        if (instance == null) {
            instance = new GDOkhttp();
        }
        return instance;
    }
}
