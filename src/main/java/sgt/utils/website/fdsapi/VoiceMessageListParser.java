/*
 * Turns the Data array of a voice message reply into Item objects appended to the caller's list.
 */
package sgt.utils.website.fdsapi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.ModelRecords.Item;

public final class VoiceMessageListParser {
	public static void parseVoiceMessages(final byte[] data, final List<Item> list) {
		try {
			final JSONObject root = new JSONObject(new String(data));
			final JSONArray array = root.getJSONArray("Data");
			
			for (int i = 0, length = array.length(); i < length; ++i) {
				final JSONObject object = array.getJSONObject(i);
				final Item buff = new Item();
				// detail takes the message text, title the nickname and priority the IsBroadcast
				// flag.
				buff.detail = object.getString("VoiceMessage");
				buff.title = object.getString("NickName");
				buff.kind = object.getInt("VIPLevel");				//用kind丟出VIP Level
				buff.priority = object.getInt("IsBroadcast");
				buff.level = object.getInt("MemberID");				//level		Member ID
				// A bad entry ends the loop, leaving the items already added in the list.
				list.add(buff);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
