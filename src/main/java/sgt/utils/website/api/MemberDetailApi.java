/*
 * Sets the MemberID request parameter and copies a member-detail reply into a ModelRecords.Record
 * attached to the result.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.ModelRecords;

public class MemberDetailApi {

    public static final class MemberInfoResult {
        public int resultCode;
        public String resultMessage;
        public ModelRecords.Record profile;
    }

    public static void putMemberId(Map<String, Object> p, int memberID) {
        p.put("MemberID", memberID);
    }

    public static final void parseMemberInfo(JSONObject json, MemberInfoResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");

        // Data is read whatever ResultCode says, and a missing Data throws JSONException.
        JSONObject j = json.getJSONObject("Data");
        ModelRecords.Record r = new ModelRecords.Record();
        // Level goes to id, NickNameModifyDate to name, VIPLevel to code, CreateDate to label and
        // Points to rate. Code reading profile depends on this mapping.
        r.id = j.getInt("Level");
        r.name = j.getString("NickNameModifyDate");
        r.code = j.getInt("VIPLevel");
        r.label = j.getString("CreateDate");
        r.rate = j.getDouble("Points");
        result.profile = r;
    }

}
