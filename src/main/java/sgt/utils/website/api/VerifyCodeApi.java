/*
 * Sends one VerifyCode parameter and copies the reply's ResultCode and ResultMessage into a
 * VerifyCodeResult, throwing JSONException if either key is missing.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeApi {
    public static void buildParams(Map<String, Object> map, String verifyCode) {
        map.put("VerifyCode", verifyCode);
    }

    public static final void parseResponse(JSONObject data, VerifyCodeResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMessage = data.getString("ResultMessage");
    }

    public static final class VerifyCodeResult {
        public int resultCode;
        public String resultMessage;
    }
}
