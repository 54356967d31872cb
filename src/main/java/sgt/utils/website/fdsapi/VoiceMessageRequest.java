/*
 * Builds the JSON body that sends a voice message, recognises the reply whose CmdID is 1007, and
 * reads its result code.
 */
package sgt.utils.website.fdsapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceMessageRequest {
	public static final class VoiceMessageResult {
		public int result;
	}

	public static String buildVoiceMessageRequest(
			final int MemberID,
			final String NickName, 
			final String VoiceMessage, 
			final int VIPLevel, 
			final int IsBroadcast) {
		final JSONObject object = new JSONObject();
		
		try {
			object.put("MemberID", MemberID);
			object.put("NickName", NickName);//String
			object.put("VoiceMessage", VoiceMessage);//String
			// ItemType is fixed at 999 here and is not a parameter.
			object.put("ItemType", 999);
			object.put("VIPLevel", VIPLevel);//Int
			object.put("IsBroadcast", IsBroadcast);//Int
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}

	public static void parseVoiceMessageResult(final byte[] data, final VoiceMessageResult result) {
		try {
			final JSONObject root = new JSONObject(new String(data));
			final JSONArray array = root.getJSONArray("Data");
			// Only the first Data entry's Result is read; an empty Data array throws, is caught,
			// and leaves result.result unchanged.
			final JSONObject object = array.getJSONObject(0);
			result.result = object.getInt("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isVoiceMessageResult(byte[] data) {
		final int CMD_ID = 1007;
		// Uses VirtualTreasure.isCommand, so an empty buffer or bad JSON counts as no match.
		return VirtualTreasure.isCommand(data, CMD_ID);
	}

}
