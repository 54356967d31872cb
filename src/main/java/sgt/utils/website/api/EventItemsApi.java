/*
 * Turns a JSON array of event groups into EventGroup objects, each holding the EventItem list
 * parsed from its ItemList. The outer loop walks groups and the inner loop walks each group's
 * items; any missing key aborts the whole call with JSONException and no partial list is returned.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.Website;

public class EventItemsApi {
    public static final List<EventGroup> parseEventGroups(JSONArray data) throws JSONException {
        List<EventGroup> result = new ArrayList<>();
        int total = data.length();

        for (int g = 0; g < total; g++) {
            JSONObject row = data.getJSONObject(g);
            EventGroup e = new EventGroup();
            e.eventId = row.getString("EventID");

            JSONArray itemList = row.getJSONArray("ItemList");
            int itemTotal = itemList.length();
            List<EventItem> li = new ArrayList<>();

            for (int i = 0; i < itemTotal; i++) {
                JSONObject itemRow = itemList.getJSONObject(i);
                EventItem ii = new EventItem();
                ii.itemId = itemRow.getInt("ItemID");
                ii.itemName = itemRow.getString("ItemName");
                ii.quantity = itemRow.getInt("Quantity");
                // The stored URL is the Website singleton's value for key 1 with the row's
                // ImageUrl appended, e.g. a prefix P and ImageUrl a.png give Pa.png.
                ii.imageUrl = Website.getInstance().getValue(1)
                        + itemRow.getString("ImageUrl");

                li.add(ii);
            }

            e.items = li;
            result.add(e);
        }

        return result;
    }

    public static final class EventGroup {
        public String eventId;
        public List<EventItem> items;
    }

    public static final class EventItem {
        public int itemId;
        public String itemName;
        public int quantity;
        public String imageUrl;
    }
}
