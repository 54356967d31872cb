package com.gd.sdk.http;

import java.util.concurrent.TimeUnit;

import okhttp3.v;

public class GDOkhttp {
    public static final int TIMEOUT = 60000;

    private static GDOkhttp instance;

    private v init() {
        v client = new v();
        client.z()
                .a(TIMEOUT, TimeUnit.SECONDS)
                .c(TIMEOUT, TimeUnit.SECONDS)
                .b(TIMEOUT, TimeUnit.SECONDS)
                .a(true)
                .a();
        return client;
    }

    public static v getOkhttp() {
        return getInstance().init();
    }

    private static synchronized GDOkhttp getInstance() {
        if (instance == null) {
            instance = new GDOkhttp();
        }
        return instance;
    }
}
