/*
 * Parses a balance reply into a BalanceResult; a missing ResultCode, ResultMsg or Balance throws
 * JSONException, leaving any earlier fields already written.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceApi {
    public static final void parseResponse(JSONObject data, BalanceResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMsg = data.getString("ResultMsg");
        result.balance = data.getInt("Balance");
    }

    public static final class BalanceResult {
        public int resultCode;
        public String resultMsg;
        public int balance;
    }
}
