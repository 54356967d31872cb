/*
 * Reads fields from JSON message strings, namely the integer "EVENT" and the "DATA" object, and
 * prints the stack trace when the JSON is invalid.
 */
package com.cydetro.prime.util;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.device.RemoteLogger;

public class GameMessageParser {
    public GameMessageParser() {
    }

    public static int parseEventId(String content) {
        int eventId = 0;

        try {
            JSONObject json = new JSONObject(content);
            // A missing or non-numeric EVENT, or invalid JSON, yields 0.
            eventId = json.optInt("EVENT", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventId;
    }

    public static JSONObject parseGameData(String content) {
        RemoteLogger.verbose("??", "getGameStr:" + content);

        try {
            JSONObject json = new JSONObject(content);
            RemoteLogger.verbose("??", "getGameData");
            // Returns null when DATA is absent or not an object, and also when the content is not
            // valid JSON.
            JSONObject gameData = json.optJSONObject("DATA");
            return gameData;
        } catch (JSONException e) {
            RemoteLogger.verbose("??", "getERR:" + e);
            e.printStackTrace();
            return null;
        }
    }
}
