/*
 * Reads a chat reply into a ChatResult: the result code and message from the top level, then each
 * element of the Data array as a ModelRecords.Item, all filled into the caller's object.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.ModelRecords;

public class ChatMessageApi {

    public static final class ChatResult {
        public int resultCode;
        public String resultMessage;
        /** Louder 名字; Content 訊息; Time 時間; VIPLevel VIP等級; MemberID 會員編號 */
        public List<ModelRecords.Item> messages;
    }

    public static final void parseChatMessages(JSONObject json, ChatResult result) throws JSONException
    {
        // Data is read whatever ResultCode says. If Data is missing, JSONException is thrown after
        // the code and message are already set, and messages keeps its previous value.
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");

        List<ModelRecords.Item> list = new ArrayList<ModelRecords.Item>();
        JSONArray ja = json.getJSONArray("Data");
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject j = ja.getJSONObject(i);
            ModelRecords.Item item = new ModelRecords.Item();
            // Louder goes to title, Content to detail, Time to link, VIPLevel to kind and MemberID
            // to level. Code reading messages depends on this mapping.
            item.title = j.getString("Louder");
            item.detail = j.getString("Content");
            item.link = j.getString("Time");
            item.kind = j.getInt("VIPLevel");
            item.level = j.getInt("MemberID");
            list.add(item);
        }
        result.messages = list;
    }

}
