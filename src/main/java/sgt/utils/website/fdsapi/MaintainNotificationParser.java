/*
 * Parses a top-level JSON array of maintenance entries into Stats objects appended to the caller's
 * list.
 */
package sgt.utils.website.fdsapi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.ModelRecords.Stats;

public final class MaintainNotificationParser {
	public static void parseNotifications(final byte[] data, final List<Stats> collection) {
		try {
			final JSONArray array = new JSONArray(new String(data));
			final int length = array.length();
			sgt.utils.device.RemoteLogger.debug("MaintainNotification: " + array.toString());
			
			for (int i = 0; i < length; ++i) {
				final JSONObject object = array.getJSONObject(i);

				final Stats game = new Stats();

				// Fields are reused by position: count holds GameID, total GroupID, max
				// GameCountDown and sum the long GameStartTime.
				game.count = object.getInt("GameID");
				game.total = object.getInt("GroupID");
				game.max = object.getInt("GameCountDown");
				game.sum = object.getLong("GameStartTime");

				// Entries added before a bad one stay in the list, since the exception only ends
				// the loop.
				collection.add(game);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

}
