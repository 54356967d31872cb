/*
 * Builds the send-code request parameters and reads the code, message and VerifyCode from the
 * reply.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeApi {

    public static final class SendCodeResult {
        public int resultCode;
        public String resultMessage;
        public String verifyCode;
    }

    public static void putSendCodeParams(Map<String, Object> p, String countryCode, String phoneNumber, String account, int sourceId, String deviceId) {
        p.put("CountryCode", countryCode);
        p.put("PhoneNumber", phoneNumber);
        p.put("Account", account);
        p.put("SourceId", sourceId);
        if (deviceId != null)  //UUID 僅在有值時帶入
            p.put("UUID", deviceId);
    }

    public static final void parseSendCode(JSONObject json, SendCodeResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");
        // VerifyCode uses getString, so a reply without it throws JSONException even on a failure
        // code. By then the code and message are already set.
        result.verifyCode = json.getString("VerifyCode");
    }

}
