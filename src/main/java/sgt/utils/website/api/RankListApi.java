/*
 * Fills the rank-query parameters and converts an array of rank rows into RankRow objects in array
 * order.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListApi {

    // 設定排行榜查詢參數：排行類型與清單代碼
    public static void putRankParams(Map<String, Object> p, int rankType, int listID) {
        // The map key is ListId even though the parameter is named listID.
        p.put("RankType", rankType);
        p.put("ListId", listID);
    }

    public static final class RankRow {
        public int rowNo;
        public String nickName;
        public String data; // 資料
    }

    public static final List<RankRow> parseRankRows(JSONArray ja) throws JSONException {
        // An empty array gives an empty list. Data is kept as a string and is not parsed into a
        // number here.
        List<RankRow> list = new ArrayList<RankListApi.RankRow>();
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject j = ja.getJSONObject(i);
            RankRow r = new RankRow();
            r.rowNo = j.getInt("RowNo");
            r.nickName = j.getString("NickName");
            r.data = j.getString("Data");
            list.add(r);
        }
        return list;
    }

}
