/*
 * Builds an order request from platform and order id; the reply is judged only by whether
 * ResultCode equals 1, and a missing ResultCode throws JSONException.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {
    public static void buildParams(Map<String, Object> map, String platform, String orderId) {
        map.put("Platform", platform);
        map.put("OrderId", orderId);
    }

    public static final boolean isResultOk(JSONObject data) throws JSONException {
        return data.getInt("ResultCode") == 1;
    }
}
