/*
 * Builds the identity check request for one transfer and copies the reply's TransferNo, IsSuccess
 * and Message into an IdentityVerifyResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityVerifyApi {
    /**
     * TransferNo is stored as an Integer while the code, identity number and phone number stay
     * strings; each argument is put as given, null included.
     */
    public static void buildParams(Map<String, Object> map, int transferNo, String verificationCode,
                                   String identityNumber, String phoneNumber) {
        map.put("TransferNo", transferNo);
        map.put("VerificationCode", verificationCode);
        map.put("IdentityNumber", identityNumber);
        map.put("PhoneNumber", phoneNumber);
    }

    public static final void parseResponse(JSONObject data, IdentityVerifyResult result) throws JSONException {
        result.transferNo = data.getInt("TransferNo");
        result.success = data.getBoolean("IsSuccess");
        result.message = data.getString("Message");
    }

    public static final class IdentityVerifyResult {
        public int transferNo;
        public boolean success;
        public String message;
    }
}
