/*
 * Requests the items of one transfer by TransferNo and parses the reply's TransferVT array into
 * TransferItem entries of item id and count.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferItemsApi {
    public static void buildParams(Map<String, Object> map, int transferNo) {
        map.put("TransferNo", transferNo);
    }

    public static final void parseResponse(JSONObject data, TransferItemsResult result) throws JSONException {
        result.transferNo = data.getInt("TransferNo");
        // The item array arrives under TransferVT; it must exist, even empty, or JSONException is
        // thrown after transferNo is already set.
        JSONArray array = data.getJSONArray("TransferVT");

        int total = array.length();
        List<TransferItem> list = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            TransferItem item = new TransferItem();
            JSONObject row = array.getJSONObject(i);
            item.itemId = row.getInt("ItemID");
            item.count = row.getInt("Count");

            list.add(item);
        }

        // A fresh list replaces items on each successful parse.
        result.items = list;
   }

   public static final class TransferItemsResult {
       public int transferNo;

       public List<TransferItem> items;
   }

    public static class TransferItem {
       public int itemId;
       public int count;
    }
}
