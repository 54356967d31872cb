/*
 * Parses a JSON reply, logs it, and copies its UseVIP and UseTime integers into the pair's first
 * and second slots.
 */
package sgt.utils.website.fdsapi;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.ModelRecords.Pair;

public final class ChangeLoudRuleParser {
	public static void parseChangeLoudRule(final byte[] data, final Pair out) {
		try {
			final JSONObject root = new JSONObject(new String(data));
			sgt.utils.device.RemoteLogger.debug("ChangeLoudRule: " + root.toString());
			out.first = root.getInt("UseVIP");
			// If UseTime is missing, first is already set when the exception is caught.
			out.second = root.getInt("UseTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
