/*
 * Builds registration requests, with or without a linked FBAccount, and reads ResultCode and
 * ResultMessage from the reply into a RegisterResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterApi {
    public static void buildParams(Map<String, Object> map, String verifyCode,
                                 String account, int sourceId, String uuid) {
        map.put("VerifyCode", verifyCode);
        map.put("Account", account);
        map.put("SourceId", sourceId);
        // UUID is optional: a null uuid leaves the key out of the map rather than storing null, so
        // a reused map keeps any earlier UUID.
        if (uuid != null) {
            map.put("UUID", uuid);
        }
    }

    public static void buildParamsWithFb(Map<String, Object> map, String verifyCode,
                                   String account, int sourceId, String uuid, String fbAccount) {
        map.put("VerifyCode", verifyCode);
        map.put("Account", account);
        map.put("SourceId", sourceId);
        if (uuid != null) {
            map.put("UUID", uuid);
        }
        // Unlike UUID, FBAccount is put unconditionally, even when fbAccount is null.
        map.put("FBAccount", fbAccount);
    }

    public static final void parseResponse(JSONObject data, RegisterResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMessage = data.getString("ResultMessage");
    }

    public static final class RegisterResult {
        public int resultCode;
        public String resultMessage;
    }
}
