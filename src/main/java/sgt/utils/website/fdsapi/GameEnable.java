/*
 * Parses the GameEnable array of a JSON reply into Data records, one per entry, splitting each
 * comma-separated WeekDays string into integers.
 */
package sgt.utils.website.fdsapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameEnable {
	public static final class Data {
		public int GameID;
		public int GroupID;
		public int StatusID;
		public List<Integer> WeekDays = new ArrayList<Integer>();
	}

	public static List<Data> parseGameEnable(final byte[] buffer) {
		final List<Data> ret = new ArrayList<Data>();
		
		final String json = new String(buffer);
		
		try {
			// A missing or non-array GameEnable key yields an empty list rather than an error.
			final JSONArray array = new JSONObject(json).optJSONArray("GameEnable");
			
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					final JSONObject object = array.getJSONObject(i);
					
					final Data data = new Data();
					
					data.GameID = object.getInt("GameID");
					data.GroupID = object.getInt("GroupID");
					data.StatusID = object.getInt("StatusID");
					
					// For example "1,3,5" gives [1, 3, 5]; an empty or padded entry such as " 3"
					// throws NumberFormatException, which ends parsing and returns the records
					// already added.
					final String[] daysString = object.getString("WeekDays").split(",");
					for (int j = 0; j < daysString.length; ++j) {
						data.WeekDays.add(Integer.valueOf(daysString[j]));
					}
					
					ret.add(data);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}

}
