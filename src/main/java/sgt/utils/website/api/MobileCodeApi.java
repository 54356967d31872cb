/*
 * Puts the mobile number and country code into the request map and copies ResultCode and
 * ResultMessage from the reply into a MobileCodeResult, throwing JSONException if either is
 * missing.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileCodeApi {
    public static void buildParams(Map<String, Object> map, String mobile, String countryCode) {
        map.put("Mobile", mobile);
        map.put("CountryCode", countryCode);
    }

    public static final void parseResponse(JSONObject data, MobileCodeResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMessage = data.getString("ResultMessage");
    }

    public static final class MobileCodeResult {
        public int resultCode;
        public String resultMessage;
    }
}
