/*
 * Reads the top-level Result string and compares it with two fixed markers, one for an
 * update-last-action state and one for a maintenance state.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
    public static String getResult(JSONObject json) {
        try {
            return json.getString("Result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing Result yields null after the trace is printed. Both checks then return false,
        // because equals is called on the literal.
        return null;
    }
    public static boolean isUpdateLastAction(JSONObject json) {
        String result = getResult(json);
        return "UpdateLastAction".equals(result);
    }
    public static boolean isMaintain(JSONObject json) {
        String result = getResult(json);
        return "IsMaintain".equals(result);
    }
}
