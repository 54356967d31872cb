/*
 * Builds the VerifyCode parameter for a check and reads the reply into a VerifyCodeCheckResult
 * that the caller supplies.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a verification code.
 */
public class ReAuthenticateCheckApi {
    public static void buildParams(Map<String, Object> map, String verifyCode) {
        map.put("VerifyCode", verifyCode);
    }

    /**
     * The keys are ResultCode and ResultMessage, and both are required.
     */
    public static final void parseResponse(JSONObject data, VerifyCodeCheckResult result) throws JSONException {
        // A missing ResultMessage throws after resultCode has already been set, which leaves the
        // result partly filled.
        result.resultCode = data.getInt("ResultCode");
        result.resultMessage = data.getString("ResultMessage");
    }

    public static final class VerifyCodeCheckResult {
        public int resultCode;
        public String resultMessage;
    }
}
