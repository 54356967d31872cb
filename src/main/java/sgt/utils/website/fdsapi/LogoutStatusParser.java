/*
 * Reads a single boolean flag, IsLogout or IsASLogout, from a JSON reply.
 */
package sgt.utils.website.fdsapi;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogoutStatusParser {
	public static boolean isLogout(final byte[] data) {
		final String json = new String(data);
		
		try {
			final JSONObject object = new JSONObject(json);
			return object.getBoolean("IsLogout");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Malformed JSON, a missing key or a value getBoolean cannot read all report false.
		return false;
	}

	public static boolean isAsLogout(final byte[] data) {
		final String json = new String(data);

		try {
			final JSONObject object = new JSONObject(json);
			return object.getBoolean("IsASLogout");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

}
