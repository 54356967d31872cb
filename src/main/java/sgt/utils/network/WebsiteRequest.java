package sgt.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sgt.utils.crypto.Encryptor;

/**
 * The request base of the website API: the params map is the body (JSON when the content type is
 * JSON, else form-encoded), passed through the request encryptor when there is one; the response
 * bytes pass through the response encryptor. Each request also carries the resource language and
 * the product id as headers.
 */
public abstract class WebsiteRequest<T> extends Request<T> {
    private final Map<String, Object> params;
    private final Encryptor requestEncryptor;
    private final Encryptor responseEncryptor;
    private String resourceLanguage;
    private String productId;

    public WebsiteRequest(int method, String url, Response.ErrorListener errorListener, Map<String, Object> params, Encryptor reqEncryptor, Encryptor resEncryptor) {
        super(method, url, errorListener);
        this.params = params;
        this.requestEncryptor = reqEncryptor;
        this.responseEncryptor = resEncryptor;
    }

    public void setResourceLanguage(String language) {
        this.resourceLanguage = language;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (resourceLanguage != null) headers.put("ResourceLanguage", resourceLanguage);
        if (productId != null) headers.put("ProductId", productId);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        return form;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (params == null) return null;
        byte[] body = getBodyContentType().startsWith("application/json")
                ? new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8) : super.getBody();
        return requestEncryptor == null ? body : requestEncryptor.encrypt(body);
    }

    protected byte[] responseData(NetworkResponse response) {
        return responseEncryptor == null ? response.data : responseEncryptor.encrypt(response.data);
    }
}
