/*
 * Builds the parameters for sending items to another account and reads the transfer reply. The
 * items go into the map as one JSONArray under TransferVT, with one object per TransferItem.
 */
package sgt.utils.website.api;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTransferApi {

    public static final class ItemTransferResult {
        public int resultCode;
        public String resultMessage;
        public int transferNo;
    }

    public static class TransferItem {
        /** 道具代碼 */
        public String itemId;

        /** 數量 */
        public int count;

        /** 到期時間 */
        public String endDate;

        /** 道具類型 */
        public int itemType;

        /** 道具名稱 */
        public String itemName;
    }

    /**
     * ItemName is not sent, only ItemID, Count, EndDate and ItemType. A null itemId or endDate
     * leaves that key out, since JSONObject.put with a null value removes the key. A JSONException
     * is printed and that item's object is still appended.
     */
    public static void putItemTransferParams(Map<String, Object> p, String accountReceive, List<TransferItem> items) {
        p.put("AccountReceive", accountReceive);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject j = new JSONObject();
            try {
                j.put("ItemID", items.get(i).itemId);
                j.put("Count", items.get(i).count);
                j.put("EndDate", items.get(i).endDate);
                j.put("ItemType", items.get(i).itemType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ja.put(j);
        }
        p.put("TransferVT", ja);
    }

    public static final void parseItemTransferResult(JSONObject json, ItemTransferResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");
        result.transferNo = json.optInt("TransferNo", 0);  //缺少時預設為0
    }

}
