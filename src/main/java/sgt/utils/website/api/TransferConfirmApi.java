/*
 * Builds the parameters for answering a pending transfer and reads the confirmation reply.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferConfirmApi {
    public static void buildParams(Map<String, Object> map, int transferNo, int yn) {
        map.put("TransferNo", transferNo);
        // yn is sent as the int given, and its values are not checked here.
        map.put("YN", yn);
    }

    /**
     * This reply carries no result code: IsSuccess is the outcome, and all three keys are
     * required.
     */
    public static final void parseResponse(JSONObject data, TransferConfirmResult result) throws JSONException {
        result.transferNo = data.getInt("TransferNo");
        result.success = data.getBoolean("IsSuccess");
        result.message = data.getString("Message");
    }

    public static final class TransferConfirmResult {
        public int transferNo;
        public boolean success;
        public String message;
    }
}
