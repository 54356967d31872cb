/*
 * Volley request that decodes the response body into a String and passes it on through
 * notifyListener, which subclasses can override; the body bytes come from WebsiteRequest's
 * responseData.
 */
package sgt.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import sgt.utils.crypto.Encryptor;

public class StringRequest extends WebsiteRequest<String> {
    private final Response.Listener<String> listener;

    @Override
    protected void deliverResponse(String response) {
        this.notifyListener(response);
    }

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, Object> params, Encryptor reqEncryptor, Encryptor resEncryptor) {
        super(method, url, errorListener, params, reqEncryptor, resEncryptor);
        this.listener = listener;
    }

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, Object> params, Encryptor reqEncryptor) {
        // Shorter constructors fill in null for the response encryptor, and then for params and
        // the request encryptor.
        this(method, url, listener, errorListener, params, reqEncryptor, null);
    }

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(method, url, listener, errorListener, null, null);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the header names a charset the platform does not support, the body is decoded
            // with the platform default instead, so parsing always succeeds.
            parsed = new String(responseData(response), HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException _e) {
            parsed = new String(responseData(response));
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Protected hook between deliverResponse and the listener.
     */
    protected void notifyListener(String response) {
        this.listener.onResponse(response);
    }
}
