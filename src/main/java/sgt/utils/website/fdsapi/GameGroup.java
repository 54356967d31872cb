/*
 * Builds the JSON request carrying a game and group ID, and parses the matching reply into a
 * GameGroupInfo.
 */
package sgt.utils.website.fdsapi;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameGroup {
	public static final class GameGroupInfo {
		public int gameId;
		public int groupId;
		public String sendBuffer;
	}

	public static String buildGameGroupRequest(final int gameId, final int groupId) {
		final JSONObject object = new JSONObject();

		try {
			object.put("GameID", gameId);
			object.put("GroupID", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	public static void parseGameGroupInfo(final byte[] data, final GameGroupInfo info) {
		try {
			final JSONObject root = new JSONObject(new String(data));
			info.gameId = root.getInt("GameID");
			info.groupId = root.getInt("GroupID");
			// SendBuffer may be absent and then becomes an empty string; GameID and GroupID are
			// required, and a failure leaves info partly filled.
			info.sendBuffer = root.optString("SendBuffer");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
