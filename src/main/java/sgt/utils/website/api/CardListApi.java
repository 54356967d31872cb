/*
 * Turns a JSON array of card objects into a list of Card, one per element and in array order.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.Website;

public class CardListApi {

    public static final class Card {
        public String imageUrl;
        public String cardName;
        public String expireDate;
        public int isDeadLine;
        public String description;
        public int count;
        public int gameId;
    }

    /**
     * An empty array yields an empty list. A non-object element or a missing key throws
     * JSONException, and no partial list is returned.
     */
    public static final List<Card> parseCards(JSONArray array) throws JSONException {
        List<Card> list = new ArrayList<Card>();
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject j = array.getJSONObject(i);
            Card c = new Card();
            // The string from Website.getInstance().getValue(1) is put in front of the ImageUrl
            // value to form imageUrl.
            c.imageUrl = Website.getInstance().getValue(1) + j.getString("ImageUrl");
            c.cardName = j.getString("CardName");
            c.expireDate = j.getString("ExpireDate");
            c.description = j.getString("Description");
            c.isDeadLine = j.getInt("IsDeadLine");
            c.count = j.getInt("Count");
            c.gameId = j.getInt("GameID");
            list.add(c);
        }
        return list;
    }

}
