/*
 * Sends asynchronous HTTP requests with OkHttp and hands the outcome to a GDHttpCallback on the
 * main thread. It offers three request styles: a POST with a raw JSON string, a form POST built
 * from header and body maps (also reachable from a GDHttpBody), and a plain GET. Each method
 * enqueues its call, then routes either the response body text or an error message through the
 * private onSuccess and onError helpers, which post to a main-looper Handler. The caller's int
 * type comes back unchanged, so one callback can tell several requests apart.
 */
package com.gd.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.gd.sdk.util.GDLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GDHttp {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Obtained from GDOkhttp, so it carries the 60-second timeouts set there.
     */
    private OkHttpClient client;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public GDHttp() {
        //创建okHttpClient对象
        client = GDOkhttp.getOkhttp();
    }

    /**
     * onSuccess must be implemented. onError defaults to doing nothing, so a subclass that does
     * not override it never hears about failures.
     */
    public abstract static class GDHttpCallback {
        public abstract void onSuccess(int type, String info);

        public void onError(int code, String info){}
    }

    /**
     * Sends data unchanged as the request body with the JSON media type. The string is not checked
     * to be JSON.
     */
    public void post(String url, String data, final GDHttpCallback callback, final int type) {
        RequestBody requestBody = RequestBody.create(JSON, data);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onError(callback, e.getMessage(), type);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.body().string() reads the whole body into memory and closes it, which
                // is why only the failure branch closes the response explicitly.
                if (response.isSuccessful()) {
                    onSuccess(callback, response.body().string(), type);
                } else {
                    onError(callback, response.message(), type);
                    response.close();
                }
            }
        });
    }

    /**
     * 封装过的post方法
     */
    public void post(GDHttpBody httpBody, GDHttpCallback callback) {
        // Delegates using the URL, header map, body map and request type taken from the
        // GDHttpBody.
        post(httpBody.getUrl(), httpBody.getHeaderMap(), httpBody.getBodyMap(), callback, httpBody.getRequestType());
    }


    /**封装过的post方法*/
    public void post(final String url, Map<String, String> headerMap, Map<String, String> bodyMap, final GDHttpCallback callback, final int type) {
        // A null bodyMap gives an empty form body, and the request is still sent as a POST.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (bodyMap != null) {
            for (Map.Entry<String, String> m : bodyMap.entrySet()) {
                formBodyBuilder.add(m.getKey(), m.getValue().toString());
            }
        }
        FormBody formBody = formBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(formBody);
        // A null headerMap sends no extra headers.
        if (headerMap != null) {
            for (Map.Entry<String, String> m : headerMap.entrySet()) {
                requestBuilder.addHeader(m.getKey(), m.getValue().toString());
            }
        }
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onError(callback, e.getMessage(), type);
            }

            @Override
            public void onResponse(Call call, Response response) {
                GDLog.log("code:" + response.code());
                if (response.isSuccessful()) {
                    // An exception while reading the body is caught here and turned into an error
                    // callback instead of escaping onResponse.
                    try {
                        onSuccess(callback, response.body().string(), type);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        onError(callback, exception.getMessage(), type);
                    }
                } else {
                    // On a non-2xx status, the error text is the string form of the network
                    // response. That string includes the status code and URL, not just the
                    // message.
                    onError(callback, response.networkResponse().toString(), type);
                    GDLog.log("message:" + response.message());
                    response.close();
                }
            }
        });
    }

    public void get(final String url, final GDHttpCallback callback, final int type) {
        // No method is set on the builder, so OkHttp sends a GET.
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onError(callback, e.getMessage(), type);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    onSuccess(callback, response.body().string(), type);
                } else {
                    onError(callback, response.networkResponse().toString(), type);
                    response.close();
                }
            }
        });
    }


    /**
     * Nothing is posted when callback is null. The Runnable captures response and type, so the
     * callback runs later on the UI thread.
     */
    private void onSuccess(final GDHttpCallback callback, final String response, final int type) {
        if (null != callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(type, response);//主线程执行
                }
            });
        }
    }
    /**
     * The message is logged before the null check, so errors are logged even without a callback.
     * The type is delivered as the code argument of onError.
     */
    private void onError(final GDHttpCallback callback, final String msg, final int type) {
        GDLog.log("errorMsg:" + msg);
        if (null != callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(type, msg);//主线程执行
                }
            });
        }
    }
}
