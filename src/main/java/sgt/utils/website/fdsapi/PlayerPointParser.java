/*
 * Copies five numbers from a JSON player-point reply into a Metrics object as they stand, with no
 * scaling.
 */
package sgt.utils.website.fdsapi;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.ModelRecords.Metrics;

public final class PlayerPointParser {
	public static void parsePlayerPoint(final byte[] data, final Metrics out) {
		try {
			final JSONObject root = new JSONObject(new String(data));
			sgt.utils.device.RemoteLogger.debug("PlayerPoint: " + root.toString());
			
			// Point goes to minValue, UPoint to maxValue, and MGameLM, EGameLM and RGameLM to
			// scale, total and average; a missing key leaves the later fields untouched.
			out.minValue = root.getDouble("Point");
			out.maxValue = root.getDouble("UPoint");
			out.scale = root.getDouble("MGameLM");
			out.total = root.getDouble("EGameLM");
			out.average = root.getDouble("RGameLM");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

}
