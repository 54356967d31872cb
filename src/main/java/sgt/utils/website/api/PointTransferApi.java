/*
 * Writes the receiving account and the point amount for a point transfer, then reads the reply's
 * code, message and transfer number.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PointTransferApi {

    public static final class PointTransferResult {
        public int resultCode;
        public String resultMessage;
        public int transferNo;
    }

    /**
     * changePoints is put as a Double, with no check on its sign or size.
     */
    public static void putTransferParams(Map<String, Object> p, String accountReceive, double changePoints) {
        p.put("AccountReceive", accountReceive);
        p.put("ChangePoints", changePoints);
    }

    public static final void parseTransferResult(JSONObject json, PointTransferResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");
        // A missing TransferNo yields 0 instead of an exception, so an absent number cannot be
        // told apart from 0.
        result.transferNo = json.optInt("TransferNo", 0);
    }

}
