/*
 * Builds a JSON request string holding only a MemberID, such as {"MemberID":42}.
 */
package sgt.utils.website.fdsapi;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberIdRequest {
	public static String buildMemberIdRequest(final int memberId) {
		final JSONObject object = new JSONObject();
		
		try {
			object.put("MemberID", memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}

}
