/*
 * Requests a payload for one SkuId and parses the reply into a SkuPayloadResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuPayloadApi {
    public static void buildParams(Map<String, Object> map, String skuId) {
        map.put("SkuId", skuId);
    }

    public static final void parseResponse(JSONObject data, SkuPayloadResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMsg = data.getString("ResultMsg");
        // Only ResultCode 1 carries a Data object with Payload; any other code sets payload to
        // null, so a reused result never keeps an old payload.
        if (result.resultCode == 1) {
           JSONObject obj = data.getJSONObject("Data");
           result.payload = obj.getString("Payload");
        } else {
            result.payload = null;
        }
    }

    public static final class SkuPayloadResult {
        public int resultCode;
        public String resultMsg;
        public String payload;
    }
}
