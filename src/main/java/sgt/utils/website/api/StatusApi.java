/*
 * Reads the code, message and boolean Status from a reply. getBoolean also accepts the strings
 * "true" and "false" in any case and throws for anything else.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusApi {

    public static final class StatusResult {
        public int resultCode;
        public String resultMessage;
        public boolean status;
    }

    public static final void parseStatus(JSONObject json, StatusResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");
        result.status = json.getBoolean("Status");
    }

}
