/*
 * Volley request whose response body is parsed into a JSONObject and passed to the listener.
 * Parameters and encryptors are handled by WebsiteRequest, and the body bytes come from its
 * responseData.
 */
package sgt.utils.network;

import com.android.volley.ParseError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.crypto.Encryptor;

public class JsonObjectRequest extends WebsiteRequest<JSONObject> {
    /**
     * Content-Type sent with the request body.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    private final Response.Listener<JSONObject> listener;

    public JsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, Object> params, Encryptor reqEncryptor, Encryptor resEncryptor) {
        super(method, url, errorListener, params, reqEncryptor, resEncryptor);
        this.listener = listener;
    }

    public JsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, Object> params, Encryptor reqEncryptor) {
        // The constructors chain downward, filling null for the response encryptor and, in the
        // shortest form, for params and the request encryptor too.
        this(method, url, listener, errorListener, params, reqEncryptor, null);
    }

    public JsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, listener, errorListener, null, null);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // An unsupported charset and text that is not a JSON object each end as a Response.error
        // with a ParseError, never as a thrown exception.
        try {
            // The body bytes are decoded with the charset name that the Content-Type header names.
            String jsonString = new String(responseData(response), HttpHeaderParser.parseCharset(response.headers));
            // The cache entry for this result comes from the response's cache headers.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs only for a response that parsed successfully.
        this.listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }
}
