/*
 * Reads MemberLevel from a JSON reply, logging the parsed object first.
 */
package sgt.utils.website.fdsapi;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberLevelParser {
	public static int parseMemberLevel(final byte[] data) {
		// Zero is returned whenever the reply cannot be parsed or lacks the key.
		int level = 0;
		
		try {
			final JSONObject root = new JSONObject(new String(data));
			sgt.utils.device.RemoteLogger.debug("GetLevelData: " + root.toString());
			level = root.getInt("MemberLevel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return level;
	}
}
