/*
 * Puts the game type id into a request parameter map and maps a JSON array of game objects to
 * GameInfo records in array order.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTypeParser {

    public static void putGameTypeId(Map<String, Object> parameters, int gameTypeId) {
        parameters.put("GameTypeID", gameTypeId);
    }

    public static final List<GameInfo> parseGameList(final JSONArray jsonItems) throws JSONException {
        List<GameInfo> results = new ArrayList<>();
        GameInfo item;

        JSONObject jItem;
        // Every element must be an object with GameID, GameName and GameTypeID. A missing key
        // throws JSONException and discards the items read so far, and an empty array gives an
        // empty list.
        for (int i = 0, size = jsonItems.length(); i < size; ++i) {
            jItem = jsonItems.getJSONObject(i);

            item = new GameInfo();
            item.gameId = jItem.getInt("GameID");
            item.gameName = jItem.getString("GameName");
            item.gameTypeId = jItem.getInt("GameTypeID");

            results.add(item);
        }

        return results;
    }

    public final static class GameInfo {
        public int gameId;
        public String gameName;
        public int gameTypeId;
    }

}
