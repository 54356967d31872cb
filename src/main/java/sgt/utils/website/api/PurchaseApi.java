/*
 * Packs purchase receipts into a request map and reads which SKU IDs the server returns.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseApi {

    public static final class PurchaseItem {
        /** SingedData 購買物件DATA 的資料 */
        public String signedData;
        /** Signature 購買簽章 */
        public String signature;
    }

    /** PurchaseList List 購買明細 */
    public static void putPurchaseList(Map<String, Object> p, List<PurchaseItem> purchaseList) {
        // On a JSONException the loop stops and the trace is printed. The map still gets the array
        // built so far, so it may hold fewer entries than purchaseList. A null field leaves its
        // key out.
        JSONArray ja = new JSONArray();
        try {
            for (PurchaseItem pi : purchaseList) {
                JSONObject j = new JSONObject();
                j.put("SingedData", pi.signedData);
                j.put("Signature", pi.signature);
                ja.put(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        p.put("PurchaseList", ja);
    }

    /**
     * ResultCode 為 1 時，讀取 Data 中每筆的 SkuId
     */
    public static final List<String> parseSkuIds(JSONObject json) throws JSONException  {
        List<String> list = new ArrayList<String>();
        // Any code other than 1 returns an empty list, which looks the same as a success with no
        // SKUs.
        if (json.getInt("ResultCode") == 1) {
            JSONArray ja = json.getJSONArray("Data");
            for (int i = 0, len = ja.length(); i < len; i++) {
                JSONObject j = ja.getJSONObject(i);
                String skuId = j.getString("SkuId");
                list.add(skuId);
            }
        }
        return list;
    }

}
