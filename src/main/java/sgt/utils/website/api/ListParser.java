/*
 * Maps a JSON array of list objects to ListItem records in array order, renaming the response
 * keys: ListName becomes name, ListEName becomes englishName and ListGroupId becomes groupId.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListParser {

    public static final List<ListItem> parseList(final JSONArray jsonItems) throws JSONException {
        List<ListItem> results = new ArrayList<>();
        ListItem item;

        JSONObject jItem;

        // A missing key or a non-object element throws JSONException, so no list is returned. An
        // empty array yields an empty list.
        for (int i = 0, size = jsonItems.length(); i < size; ++i) {
            jItem = jsonItems.getJSONObject(i);

            item = new ListItem();
            item.listId = jItem.getInt("ListId");
            item.name = jItem.getString("ListName");
            item.englishName = jItem.getString("ListEName");
            item.groupId = jItem.getInt("ListGroupId");

            results.add(item);
        }

        return results;
    }

    public final static class ListItem {
        public int listId;
        public String name;
        public String englishName;
        public int groupId;
    }

}
