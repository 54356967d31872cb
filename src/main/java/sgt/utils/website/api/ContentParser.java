/*
 * Turns the "Data" array of a JSON response into ContentItem records, one per element, in array
 * order. A missing key or a non-object element throws JSONException, and no partial list is
 * returned.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentParser {

    public static final List<ContentItem> parseContent(JSONObject jsonResults) throws JSONException {
        JSONArray jsonItems = jsonResults.getJSONArray("Data");

        List<ContentItem> results = new ArrayList<>();
        JSONObject jItem;
        ContentItem item;

        for (int i = 0, size = jsonItems.length(); i < size; ++i) {
            jItem = jsonItems.getJSONObject(i);

            item = new ContentItem();
            item.typeId = jItem.getInt("TypeID");
            // sid is declared double but is read with getInt, so any fractional part in the
            // response is dropped before the value is widened.
            item.sid = jItem.getInt("SID");
            item.content = jItem.getString("Content");
            item.sleepSeconds = jItem.getInt("SleepSeconds");

            results.add(item);
        }

        return results;
    }

    public static class ContentItem {
        public int typeId;
        public double sid;
        public String content;
        public int sleepSeconds;
    }

}
