/*
 * Puts the two login event flags into a request map, and parses the response's Data array into
 * GiftItem records of GiftType and Gift.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListApi {

	public static final class GiftItem {
		public int giftType;
		public int gift;
	}

	public static void putGiftFlags(Map<String, Object> output, long loginEventFlag,
			long webLoginEventFlag) {
		// Both flags go in as Long values, replacing any earlier entries under the same keys.
		output.put("LoginEventFlag", loginEventFlag);
		output.put("WebLoginEventFlag", webLoginEventFlag);
	}

	public static final List<GiftItem> parseGiftList(JSONObject jsonRootResult)
			throws JSONException {
		List<GiftItem> giftList = new ArrayList<GiftItem>();

		// A missing Data array, or any element lacking GiftType or Gift, throws JSONException, and
		// no list is returned.
		JSONArray jsonArray = jsonRootResult.getJSONArray("Data");
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			GiftItem giftItem = new GiftItem();
			giftItem.giftType = jsonObject.getInt("GiftType");
			giftItem.gift = jsonObject.getInt("Gift");
			giftList.add(giftItem);
		}

		return giftList;
	}
}
