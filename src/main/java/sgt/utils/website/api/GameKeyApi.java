/*
 * Sets integer game and group ids on a request map and reads the key from a response envelope.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameKeyApi {

    public static void putGameParams(int gameId, int groupId, Map<String, Object> parameters) {
        parameters.put("GameId", gameId);
        parameters.put("GroupId", groupId);
    }

    public static final String parseKey(JSONObject jsonResults) throws JSONException {
        // Any ResultCode other than 1 gives null. With 1, a missing "Data" throws JSONException
        // and a missing "Key" gives an empty string.
        if (jsonResults.getInt("ResultCode") == 1) {
            JSONObject jsonData = jsonResults.getJSONObject("Data");
            return jsonData.optString("Key");
        }

        return null;
    }

}
