package sgt.utils.website.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShieldedWordApi {

    /**
     * The shielded word file is a JSON array of words; they are returned in array order.
     */
    public static ArrayList<String> parseWords(JSONArray ja) throws JSONException {
        ArrayList<String> words = new ArrayList<String>();
        for (int i = 0, len = ja.length(); i < len; i++) {
            words.add(ja.getString(i));
        }
        return words;
    }

}
