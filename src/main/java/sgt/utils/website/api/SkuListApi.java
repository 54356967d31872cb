/*
 * Reads a product-list reply into a SkuListResult, building one Sku per Data element only when
 * ResultCode is 1.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuListApi {

    public static final class Sku {
        public String skuId;
        public String name;
        public int value;
        public String description;
    }

    public static final class SkuListResult {
        public int resultCode;
        public String resultMsg;
        public List<Sku> skus;
    }

    public static final void parseSkuList(JSONObject json, SkuListResult result) throws JSONException
    {
        // The code and message are set before Data is checked, so they are filled even when the
        // list stays empty.
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // skus is always assigned, so it is an empty list and never null when the code is not 1.
        List<Sku> list = new ArrayList<SkuListApi.Sku>();
        if (result.resultCode == 1) {  //只有查询成功才会有Data资料
            JSONArray ja = json.getJSONArray("Data");
            for (int i = 0, len = ja.length(); i < len; i++) {
                JSONObject j = ja.getJSONObject(i);
                Sku s = new Sku();
                s.skuId = j.getString("SkuId");
                s.name = j.getString("Name");
                s.value = j.getInt("Value");
                s.description = j.getString("Description");
                list.add(s);
            }
        }
        result.skus = list;
    }

}
