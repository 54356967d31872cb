/*
 * Fills request maps for account-and-mobile calls and copies the reply's ResultCode and
 * ResultMessage into a mutable AccountMobileResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMobileApi {
    public static void buildParams(Map<String, Object> map, String account, String mobile, String countryCode) {
        map.put("Account", account);
        map.put("Mobile", mobile);
        map.put("CountryCode", countryCode);
    }

    /**
     * Same as buildParams but without CountryCode, so a map reused from an earlier call keeps any
     * CountryCode already in it.
     */
    public static void buildAccountParams(Map<String, Object> map, String account, String mobile) {
        map.put("Account", account);
        map.put("Mobile", mobile);
    }

    public static final void parseResponse(JSONObject data, AccountMobileResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMessage = data.getString("ResultMessage");
    }

    public static final class AccountMobileResult {
        public int resultCode;
        public String resultMessage;
    }
}
