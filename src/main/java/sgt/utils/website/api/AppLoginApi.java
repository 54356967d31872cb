/*
 * Builds request maps for password login and for code-based login, then parses the login reply
 * into a LoginResult, reading the extra fields only when the reply reports success.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLoginApi {
    public static void buildParams(Map<String,Object> map,
                                   String account, String password,
                                   int sourceId, String deviceId) {
        // String.valueOf stores a null account or password as the text null, so these two keys
        // never hold a null value.
        map.put("Account", String.valueOf(account));
        map.put("Password", String.valueOf(password));
        map.put("SourceId", sourceId);
        map.put("DeviceId", deviceId);
    }

    public static void buildCodeParams(Map<String,Object> map, String code, String deviceId) {
        map.put("Code", String.valueOf(code));
        map.put("DeviceId", deviceId);
    }

    public static final void parseResponse(JSONObject data, LoginResult result) throws JSONException {
        result.result = data.getInt("Result");
        result.resultMessage = data.getString("ResultMessage");

        // Only a Result of 1 carries Code; IsVerified and DataInfoUrl fall back to 0 and an empty
        // string when absent.
        if (result.result == 1) {
            result.code = data.getString("Code");
            result.isVerified = data.optInt("IsVerified");
            result.dataInfoUrl = data.optString("DataInfoUrl");
        }
    }

    public static class LoginResult {
        public int result;
        public String resultMessage;
        public String code;
        public int isVerified;
        public String dataInfoUrl;
    }
}
