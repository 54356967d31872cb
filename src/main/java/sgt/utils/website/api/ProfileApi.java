/*
 * Copies eleven profile fields from a JSON response into a ProfileInfo supplied by the caller. All
 * are read as strings except InvoiceType, which is read as an int.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApi {

    public static final class ProfileInfo {
        public String mobile;
        public String birthday;
        public String email;
        public int    invoiceType;
        public String invoiceRecipient;
        public String phone;
        public String address;
        public String zoneId;
        public String invoiceAddress;
        public String invoiceZoneId;
        public String identityNumber;
    }

    public static final void parseProfile(JSONObject jsonResultRoot, ProfileInfo output)
            throws JSONException {
        // Each key is required, and the keys are read in order; the first missing one throws
        // JSONException and leaves output with only the fields before it replaced.
        output.mobile = jsonResultRoot.getString("Mobile");
        output.birthday = jsonResultRoot.getString("Birthday");
        output.email = jsonResultRoot.getString("Email");
        // getInt fails when InvoiceType is neither a number nor a numeric string.
        output.invoiceType = jsonResultRoot.getInt("InvoiceType");
        output.invoiceRecipient = jsonResultRoot.getString("InvoiceRecipient");
        output.phone = jsonResultRoot.getString("Phone");
        output.address = jsonResultRoot.getString("Address");
        output.zoneId = jsonResultRoot.getString("ZoneId");
        output.invoiceAddress = jsonResultRoot.getString("InvoiceAddress");
        output.invoiceZoneId = jsonResultRoot.getString("InvoiceZoneId");
        output.identityNumber = jsonResultRoot.getString("IdentityNumber");
    }

}
