package sgt.utils.network;

import com.android.volley.Request;
import com.android.volley.a.e;
import com.android.volley.g;
import com.android.volley.i;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import sgt.utils.crypto.Encryptor;

public class StringRequest extends Request<String> {
    private final i.b<String> listener;

    /**
     * Delivery goes through the protected notifyListener, which subclasses may override.
     */
    @Override
    protected void a(String response) {
        this.notifyListener(response);
    }

    public StringRequest(int method, String url, i.b<String> listener, i.a errorListener, Map<String, Object> params, Encryptor reqEncryptor, Encryptor resEncryptor) {
        super(method, url, errorListener, params, reqEncryptor, resEncryptor);
        this.listener = listener;
    }

    /**
     * The shorter constructors pass null for any params and encryptors they leave out.
     */
    public StringRequest(int method, String url, i.b<String> listener, i.a errorListener, Map<String, Object> params, Encryptor reqEncryptor) {
        this(method, url, listener, errorListener, params, reqEncryptor, null);
    }

    public StringRequest(int method, String url, i.b<String> listener, i.a errorListener) {
        this(method, url, listener, errorListener, null, null);
    }

    /**
     * This never yields an error result. If the charset name is unsupported, the bytes are decoded
     * with the platform default charset.
     */
    @Override
    protected i<String> a(g response) {
        String parsed;
        try {
            parsed = new String(response.b, e.a(response.c));
        } catch (UnsupportedEncodingException _e) {
            parsed = new String(response.b);
        }
        return i.a(parsed, e.a(response));
    }

    protected void notifyListener(String response) {
        this.listener.a(response);
    }
}
