/*
 * Copies member fields from a JSON response into a MemberInfo supplied by the caller.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoApi {

	public static final class MemberInfo {
		public int memberId;
		public String nickName;
		public int level;
		public int vipLevel;
		public int memberKind;
		public int reservedFlag;
		public long webLoginEventFlag;
		public long memberAttribute;
	}

	public static final void parseMemberInfo(JSONObject jsonResultRoot, MemberInfo output)
			throws JSONException {
		// Fields are written in order, so if a later key is missing, the JSONException leaves
		// output partly updated with the earlier values.
		output.memberId = jsonResultRoot.getInt("MemberID");
		output.nickName = jsonResultRoot.getString("NickName");
		output.level = jsonResultRoot.getInt("Level");
		output.vipLevel = jsonResultRoot.getInt("VIP_Level");
		output.memberKind = jsonResultRoot.getInt("MemberKind");
		// Both flag fields are read as long values.
		output.webLoginEventFlag = jsonResultRoot.getLong("WebLoginEventFlag");
		output.memberAttribute = jsonResultRoot.getLong("MemberAttribute");
	}
}
