/*
 * Fills a caller-owned list with VirtualTreasure.ItemTypeInfo objects, one per element of a JSON
 * array, appending to whatever the list already holds.
 */
package sgt.utils.website.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.fdsapi.VirtualTreasure;

public final class ItemTypeParser {
    public static class ItemTypeListParser {
        public static void fillItemTypes(JSONArray data,
                                         ArrayList<VirtualTreasure.ItemTypeInfo> dest) {
            // A null array is treated as no data and leaves dest untouched.
            if (data == null) {
                return;
            }
            try {
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject jsonObj = data.getJSONObject(i);
                    VirtualTreasure.ItemTypeInfo itemTypeObj = new VirtualTreasure.ItemTypeInfo(
                            jsonObj.getInt("ItemType"),
                            jsonObj.getString("ItemTypeName"),
                            jsonObj.getString("Directions"),
                            jsonObj.getInt("GameID"),
                            jsonObj.getInt("GroupID"),
                            jsonObj.getString("Requirement"));
                    dest.add(itemTypeObj);
                }
            } catch (JSONException e) {
                // A parse error stops the loop but is only printed, so dest keeps the entries
                // added before the bad element and the caller gets no exception.
                e.printStackTrace();
            }
        }
    }
}
