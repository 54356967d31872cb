/*
 * Builds a verification request keyed by transfer number and reads the reply's TransferNo,
 * IsSuccess and Message into a PhoneVerifyResult, with each getter throwing JSONException on a
 * missing key.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyApi {
    /**
     * Same four keys as IdentityVerifyApi.buildParams, with TransferNo stored as an Integer.
     */
    public static void buildParams(Map<String, Object> map, int transferNo,
                                   String verificationCode, String identityNumber, String phoneNumber) {
        map.put("TransferNo", transferNo);
        map.put("VerificationCode", verificationCode);
        map.put("IdentityNumber", identityNumber);
        map.put("PhoneNumber", phoneNumber);
    }

    public static final void parseResponse(JSONObject data, PhoneVerifyResult result) throws JSONException {
        result.transferNo = data.getInt("TransferNo");
        result.success = data.getBoolean("IsSuccess");
        result.message = data.getString("Message");
    }

    public static final class PhoneVerifyResult {
        public int transferNo;
        public boolean success;
        public String message;
    }
}
