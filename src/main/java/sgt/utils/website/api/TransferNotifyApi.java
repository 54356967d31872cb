/*
 * Sends a transfer number with a YN flag and reads TransferNo, IsSuccess and Message from the
 * reply into a TransferNotifyResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same request and response shape as TransferConfirmApi, for the notify call.
 */
public class TransferNotifyApi {
    public static void buildParams(Map<String, Object> map, int transferNo, int yn) {
        map.put("TransferNo", transferNo);
        // YN is passed as an int exactly as given; no range check is made here.
        map.put("YN", yn);
    }

    public static final void parseResponse(JSONObject data, TransferNotifyResult result) throws JSONException {
        result.transferNo = data.getInt("TransferNo");
        result.success = data.getBoolean("IsSuccess");
        result.message = data.getString("Message");
    }

    public static final class TransferNotifyResult {
        public int transferNo;
        public boolean success;
        public String message;
    }
}
