/*
 * Puts a transfer number into a request map and reads the reply's code, message and
 * VerificationCode into a TransferConfirmResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVTSMSCodeApi {

    public static final class TransferConfirmResult {
        public int resultCode; //ResultCode 結果代碼
        public String resultMsg; //ResultMsg 結果訊息
        /** VerificationCode 認證碼 */
        public String verificationCode;
    }

    public static void putTransferNo(Map<String, Object> p, int transferNo) {
        p.put("TransferNo", transferNo);
    }

    public static final void parseConfirmation(JSONObject json, TransferConfirmResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");
        // optString gives an empty string when VerificationCode is absent, so a reply without it
        // still parses.
        result.verificationCode = json.optString("VerificationCode");
    }

}
