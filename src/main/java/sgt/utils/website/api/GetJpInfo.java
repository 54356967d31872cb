/*
 * Builds the JP info request path, and parses the response's Data array into one entry per game.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJpInfo {

	public static final class ResponseData {
		public int gameID;
		public String data;
	}

	public static String buildJpInfoPath(int pointType) {
        StringBuilder path = new StringBuilder();
        path.append("/MobileApp/GetJPInfo?");
        // buildJpInfoPath(5) gives "/MobileApp/GetJPInfo?PointType=5"; the value is appended in
        // plain decimal, with no other query fields.
        path.append("PointType=").append(pointType);

        return path.toString();
   }


	public static final List<ResponseData> parseJpInfo(JSONObject jsonResultRoot) throws JSONException {
		// A response without a Data array throws JSONException here rather than giving an empty
		// list.
		JSONArray ja = jsonResultRoot.getJSONArray("Data");
		List<ResponseData> dataList = new ArrayList<ResponseData>();
		int count = ja.length();
		for (int i = 0; i < count; i++) {
			JSONObject o = ja.getJSONObject(i);
			ResponseData entry = new ResponseData();
			entry.gameID = o.getInt("GameID");
			entry.data = o.getString("Data");
			dataList.add(entry);
		}
		return dataList;

	}
}
