package com.gd.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.gd.sdk.util.GDLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.e;
import okhttp3.f;
import okhttp3.q;
import okhttp3.u;
import okhttp3.v;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

public class GDHttp {
    private Handler handler = new Handler(Looper.getMainLooper());
    private v client;
    public static final u JSON = u.a("application/json; charset=utf-8");

    public GDHttp() {
        //创建okHttpClient对象
        client = GDOkhttp.getOkhttp();
    }

    public abstract static class GDHttpCallback {
        public abstract void onSuccess(int type, String info);

        public void onError(int code, String info){}
    }

    public void post(String url, String data, final GDHttpCallback callback, final int type) {
        y requestBody = y.a(JSON, data);
        x request = new x.a().a(url).a(requestBody).a();
        client.a(request).a(new f() {
            @Override
            public void onFailure(e e, IOException e1) {
                onError(callback, e1.getMessage(), type);
                e1.printStackTrace();
            }

            @Override
            public void onResponse(e e, z response) {
                if (response.c()) {
                    onSuccess(callback, response.g().e(), type);
                } else {
                    onError(callback, response.d(), type);
                }
            }
        });
    }

    /**
     * 封装过的post方法
     */
    public void post(GDHttpBody httpBody, GDHttpCallback callback) {
        post(httpBody.getUrl(), httpBody.getHeaderMap(), httpBody.getBodyMap(), callback, httpBody.getRequestType());
    }


    /**封装过的post方法*/
    public void post(final String url, Map<String, String> headerMap, Map<String, String> bodyMap, final GDHttpCallback callback, final int type) {
        q.a formBodyBuilder = new q.a();
        if (bodyMap != null) {
            for (Map.Entry<String, String> m : bodyMap.entrySet()) {
                formBodyBuilder.a(m.getKey(), m.getValue().toString());
            }
        }
        q formBody = formBodyBuilder.a();

        x.a requestBuilder = new x.a();
        requestBuilder.a(url).a(formBody);
        if (headerMap != null) {
            for (Map.Entry<String, String> m : headerMap.entrySet()) {
                requestBuilder.b(m.getKey(), m.getValue().toString());
            }
        }
        x request = requestBuilder.a();
        client.a(request).a(new f() {
            @Override
            public void onFailure(e e, IOException e1) {
                e1.printStackTrace();
                onError(callback, e1.getMessage(), type);
            }

            @Override
            public void onResponse(e e, z response) {
                GDLog.log("code:" + response.b());
                if (response.c()) {
                    try {
                        onSuccess(callback, response.g().e(), type);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    onError(callback, response.i().toString(), type);
                    GDLog.log("message:" + response.d());
                }
            }
        });
    }

    public void get(final String url, final GDHttpCallback callback, final int type) {
        x request = new x.a().a(url).a();

        client.a(request).a(new f() {

            @Override
            public void onFailure(e e, IOException e1) {
                e1.printStackTrace();
                onError(callback, e1.getMessage(), type);
            }

            @Override
            public void onResponse(e e, z response) {
                if (response.c()) {
                    onSuccess(callback, response.g().e(), type);
                } else {
                    onError(callback, response.i().toString(), type);
                }
            }
        });
    }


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
