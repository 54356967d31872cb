/*
 * Writes the profile and invoice fields of a profile update into the request map and reads the
 * reply's ResultCode and ResultMessage into a ProfileUpdateResult.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateApi {
    /**
     * All ten keys are put on every call, each argument as given including null, rather than
     * omitted; InvoiceType is the only value stored as an Integer.
     */
    public static void buildParams(Map<String, Object> map, String nickname, String birthday,
                                   String identityNumber, int invoiceType, String invoiceRecipient,
                                   String phone, String address, String zoneId,
                                   String invoiceAddress, String invoiceZoneId) {
        map.put("Nickname", nickname);
        map.put("Birthday", birthday);
        map.put("IdentityNumber", identityNumber);
        map.put("InvoiceType", invoiceType);
        map.put("InvoiceRecipient", invoiceRecipient);
        map.put("Phone", phone);
        map.put("Address", address);
        map.put("ZoneId", zoneId);
        map.put("InvoiceAddress", invoiceAddress);
        map.put("InvoiceZoneId", invoiceZoneId);
    }

    public static final void parseResponse(JSONObject data, ProfileUpdateResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMessage = data.getString("ResultMessage");
    }

    public static final class ProfileUpdateResult {
        public int resultCode;
        public String resultMessage;
    }
}
