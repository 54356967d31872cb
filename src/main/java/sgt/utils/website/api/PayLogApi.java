/*
 * Fills a PayLogResult supplied by the caller from the ResultCode and PayGameLogEndDate fields; if
 * either key is missing, JSONException is thrown.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLogApi {

	public static final class PayLogResult {
		public int resultCode;
		public String payGameLogEndDate;
	}

	public static final void parsePayLog(JSONObject jsonRootResult, PayLogResult output) throws JSONException {
		output.resultCode = jsonRootResult.getInt("ResultCode");
		output.payGameLogEndDate = jsonRootResult.getString("PayGameLogEndDate");
	}
}
