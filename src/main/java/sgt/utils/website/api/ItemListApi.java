/*
 * Parses a member's item-holding reply into an ItemListResult. It reuses
 * ItemTransferApi.TransferItem as the row type, so a parsed list has the same type that
 * putItemTransferParams accepts.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListApi {

    public static final class ItemListResult {
        public int resultCode;
        public String resultMessage;
        public List<ItemTransferApi.TransferItem> items;
    }

    /**
    List 會員持有道具清單(多筆):<br>
    ItemID 道具代碼<br>
    Count 數量<br>
    EndDate 到期時間<br>
    ItemType 道具類型<br>
    ItemName 道具名稱
     */
    public static final void parseItemList(JSONObject json, ItemListResult result) throws JSONException
    {
        // List is read whatever ResultCode says. A failure reply without List throws JSONException
        // after the code and message are set.
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");

        List<ItemTransferApi.TransferItem> list = new ArrayList<ItemTransferApi.TransferItem>();

        JSONArray ja = json.getJSONArray("List");
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject j = ja.getJSONObject(i);
            ItemTransferApi.TransferItem item = new ItemTransferApi.TransferItem();
            item.itemId = j.getString("ItemID");
            item.count = j.getInt("Count");
            item.endDate = j.getString("EndDate");
            item.itemType = j.getInt("ItemType");
            item.itemName = j.getString("ItemName");
            list.add(item);
        }
        // items is replaced only after every row has parsed. An exception midway leaves the
        // previous list in place.
        result.items = list;
    }

}
