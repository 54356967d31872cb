package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameKeyApi {

    /**
     * gameTypeId is stored under "GameId" and gameId under "GroupId".
     */
    public static void putGameParams(int gameTypeId, int gameId, Map<String, Object> parameters) {
        parameters.put("GameId", gameTypeId);
        parameters.put("GroupId", gameId);
    }

    /**
     * Returns null unless ResultCode is 1. With 1 it returns Data's Key, or an empty string when
     * Key is absent.
     */
    public static final String parseKey(JSONObject jsonResults) throws JSONException {
        if (jsonResults.getInt("ResultCode") == 1) {
            JSONObject jsonData = jsonResults.getJSONObject("Data");
            return jsonData.optString("Key");
        }

        return null;
    }

}
