package sgt.utils.network;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.a.e;
import com.android.volley.g;
import com.android.volley.i;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.crypto.Encryptor;

public class JsonObjectRequest extends Request<JSONObject> {
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    private final i.b<JSONObject> listener;

    public JsonObjectRequest(int method, String url, i.b<JSONObject> listener, i.a errorListener, Map<String, Object> params, Encryptor reqEncryptor, Encryptor resEncryptor) {
        super(method, url, errorListener, params, reqEncryptor, resEncryptor);
        this.listener = listener;
    }

    /**
     * The shorter constructors pass null for any params and encryptors they leave out.
     */
    public JsonObjectRequest(int method, String url, i.b<JSONObject> listener, i.a errorListener, Map<String, Object> params, Encryptor reqEncryptor) {
        this(method, url, listener, errorListener, params, reqEncryptor, null);
    }

    public JsonObjectRequest(int method, String url, i.b<JSONObject> listener, i.a errorListener) {
        this(method, url, listener, errorListener, null, null);
    }

    /**
     * An unsupported charset name and malformed JSON both come back as a ParseError result and are
     * not thrown.
     */
    @Override
    protected i<JSONObject> a(g response) {
        try {
            // The body bytes are decoded with the charset name that e.a returns for response.c.
            String jsonString = new String(response.b, e.a(response.c));
            return i.a(new JSONObject(jsonString), e.a(response));
        } catch (UnsupportedEncodingException e) {
            return i.a(new ParseError(e));
        } catch (JSONException je) {
            return i.a(new ParseError(je));
        }
    }

    @Override
    protected void a(JSONObject response) {
        this.listener.a(response);
    }

    /**
     * Every request of this class reports the JSON UTF-8 content type.
     */
    @Override
    public String k() {
        return CONTENT_TYPE;
    }
}
