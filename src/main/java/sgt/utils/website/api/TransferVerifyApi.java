/*
 * Sends a transfer number and reads the verification reply. It reads the same keys as
 * SendVTSMSCodeApi but fills its own result type.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferVerifyApi {

    public static final class TransferVerifyResult {
        public int resultCode; //ResultCode 結果代碼
        public String resultMsg; //ResultMsg 結果訊息
        public String verificationCode; //VerificationCode 認證碼
    }

    public static void putTransferNo(Map<String, Object> p, int transferNo) {
        p.put("TransferNo", transferNo);
    }

    public static final void parseVerification(JSONObject json, TransferVerifyResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");
        // optString returns an empty string when the code is absent instead of throwing.
        result.verificationCode = json.optString("VerificationCode");
    }

}
