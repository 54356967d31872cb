/*
 * Copies ResultCode, ResultMessage and VerifyCode from a verify-code check reply into the caller's
 * result. All three keys are required, and a missing one throws JSONException.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeCheckApi {

    public static final class VerifyCodeCheckResult {
        public int resultCode;
        public String resultMessage;
        public String verifyCode;
    }

    public static final void parseVerifyCode(JSONObject json, VerifyCodeCheckResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");
        result.verifyCode = json.getString("VerifyCode");
    }

}
