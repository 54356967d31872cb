/*
 * Parses the response's Data array into PrizeItem records, derives a numeric prize value from each
 * record's content text, and returns the list ordered by SID.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeListApi {
	public static class PrizeItem {

		public int gameId;
		public int groupId;
		public int typeId;
		public String content;
		public String prizeType;
		public long prizeValue = 0;

		public double sid;
	}

	public final static List<PrizeItem> parsePrizeList(JSONObject jsonRootResult)
			throws JSONException {
		JSONArray jsonArray = jsonRootResult.getJSONArray("Data");
		List<PrizeItem> prizeList = new ArrayList<PrizeItem>();

		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			PrizeItem prizeItem = new PrizeItem();
			prizeItem.gameId = jsonObject.getInt("GameID");
			prizeItem.groupId = jsonObject.getInt("GroupID");
			prizeItem.typeId = jsonObject.getInt("TypeID");
			prizeItem.sid = jsonObject.getDouble("SID");
			prizeItem.content = jsonObject.getString("Content");
			prizeItem.prizeType = jsonObject.getString("PrizeType");
			try {
				// prizeValue comes from the second comma-separated token, so "A,500,x" gives 500.
				// "A" leaves the default 0 because the parse is skipped, and "A,abc" also leaves 0
				// because its NumberFormatException is swallowed.
				String[] contents = prizeItem.content.split(",");
				if (contents.length > 1) {
					prizeItem.prizeValue = Integer.valueOf(contents[1]);
				}
			} catch (NumberFormatException e) {
			}
			prizeList.add(prizeItem);
		}
		// Sort ascending by SID
		Collections.sort(prizeList, new Comparator<PrizeItem>() {
			public int compare(PrizeItem itemA, PrizeItem itemB) {
				if (itemA.sid == itemB.sid)
					return 0;
				return (itemA.sid > itemB.sid) ? 1 : -1;
			}
		});
		return prizeList;
	}
}
