/*
 * Wraps a response by storing the same JSONObject reference, without copying it.
 */
package sgt.utils.website.api;

import org.json.JSONObject;

public class RawDataApi {

	public static final class RawData {
		public JSONObject json;
	}

	public static final void fillRawData(JSONObject jsonResultRoot, RawData output) {
		output.json = jsonResultRoot;
	}

}
