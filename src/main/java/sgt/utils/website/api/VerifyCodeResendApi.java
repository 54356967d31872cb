/*
 * Copies ResultCode, ResultMessage and VerifyCode from a resend reply into the caller's result.
 * All three keys are required, and a missing one throws JSONException.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeResendApi {

    public static final class VerifyCodeResendResult {
        public int resultCode;
        public String resultMessage;
        public String verifyCode;
    }

    public static final void parseVerifyCodeResend(JSONObject json, VerifyCodeResendResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");
        result.verifyCode = json.getString("VerifyCode");
    }

}
