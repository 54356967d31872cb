/*
 * Fills a ResultInfo supplied by the caller with the result code, message and nickname. All three
 * keys are required, and a missing one throws JSONException after the earlier fields are set.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultApi {

	public static final class ResultInfo {
		public int resultCode;
		public String resultMsg;
		public String nickName;
	}

	public static final void parseResult(JSONObject jsonRootResult, ResultInfo output)
			throws JSONException {
		output.resultCode = jsonRootResult.getInt("ResultCode");
		output.resultMsg = jsonRootResult.getString("ResultMsg");
		output.nickName = jsonRootResult.getString("NickName");
	}

}
