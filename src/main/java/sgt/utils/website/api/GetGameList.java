/*
 * Builds the PointType request field, and flattens the game arrays of a response into one list of
 * ResponseData.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGameList {

	public static class ResponseData {
		public int gameID;
		public int groupID;
		public int isSlotGame;
		public int gameFlag;
		public String gameName;
	}

	public static void addPointType(Map<String, Object> output, int pointType){
		output.put("PointType", pointType);
	}

	/**
	 * The top-level keys are read in this order: games from "1" come first, then "2", then "3".
	 * Any key that is absent or is not an array is skipped.
	 */
	private static String[] dataKeys = { "1", "2", "3" };
	public static final List<ResponseData> parseGameList(JSONObject jsonRootResult) throws JSONException {
		List<ResponseData> dataList = new ArrayList<ResponseData>();
        for (int i = 0; i < dataKeys.length; i++) {
            JSONArray jsonArray = jsonRootResult.optJSONArray(dataKeys[i]);
            if (jsonArray == null) {
                continue;
            }
            for (int j = 0 ; j < jsonArray.length(); ++j) {
            	
                // Each element must be an object with all five fields; otherwise JSONException
                // aborts the whole parse.
                JSONObject jsonGame = jsonArray.getJSONObject(j);
                ResponseData entry = new ResponseData();
                entry.gameID = jsonGame.getInt("GameID");
            	entry.groupID = jsonGame.getInt("GroupID");
                // gameFlag is filled from the GameStatus field.
                entry.gameFlag = jsonGame.getInt("GameStatus");
                entry.isSlotGame = jsonGame.getInt("IsSlotGame");
                entry.gameName = jsonGame.getString("GameName");
                dataList.add(entry);
            }
        }
        return dataList;
	}

	
}
