/*
 * Sends a status code with signed data, its signature and a payload as four request keys, and
 * copies the reply's ResultCode and ResultMsg into a SignedResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedPayloadApi {
    public static void buildParams(Map<String, Object> map, int status, String signedData, String signature, String payload) {
        // Status is stored as an Integer; the three strings are put as given.
        map.put("Status", status);
        map.put("SingedData", signedData);
        map.put("Signature", signature);
        map.put("Payload", payload);
    }

    public static final void parseResponse(JSONObject data, SignedResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMsg = data.getString("ResultMsg");
    }

    public static final class SignedResult {
        public int resultCode;
        public String resultMsg;
    }
}
