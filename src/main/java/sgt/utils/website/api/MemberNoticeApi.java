package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberNoticeApi {

    public static final class MemberNotice {
        public List<String> messages = new ArrayList<String>();
    }

    /**
     * Reads Data[{Content}] into notice.messages, keeping array order. A missing Data or Content
     * throws JSONException.
     */
    public static void parseMemberNotice(JSONObject json, MemberNotice notice) throws JSONException {
        JSONArray data = json.getJSONArray("Data");
        for (int i = 0, len = data.length(); i < len; i++) {
            notice.messages.add(data.getJSONObject(i).getString("Content"));
        }
    }

}
