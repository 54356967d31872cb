/*
 * Sends the old password under Password and the new one under NewPassword, then copies ResultCode
 * and ResultMessage from the reply into a PasswordChangeResult, throwing JSONException if either
 * key is missing.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeApi {
    public static void buildParams(Map<String,Object> map, String oldpw, String newpw) {
        map.put("Password", oldpw);
        map.put("NewPassword", newpw);
    }

    public static final void parseResponse(JSONObject data, PasswordChangeResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMessage = data.getString("ResultMessage");
    }

    public static final class PasswordChangeResult {
        public int resultCode;
        public String resultMessage;
    }
}
