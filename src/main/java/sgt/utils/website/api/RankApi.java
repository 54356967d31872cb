/*
 * Requests a ranking by type and parses the reply into a RankResult whose entries list is replaced
 * on each successful parse, possibly with an empty one.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankApi {
    public static void buildParams(Map<String,Object> map, int rankType) {
        map.put("RankType", rankType);
    }

    public static final void parseResponse(JSONObject data, RankResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        List<RankEntry> list = new ArrayList<>();
        // Here a ResultCode of 0 means rows are present; any other code skips Data entirely and
        // leaves entries as an empty list instead of null.
        if (result.resultCode == 0) {
            JSONArray array = data.getJSONArray("Data");
            int total = array.length();
            for (int i = 0; i < total; i++) {
                JSONObject obj = array.getJSONObject(i);
                RankEntry entry = new RankEntry();
                entry.rowNo = obj.getInt("RowNo");
                entry.nickName = obj.getString("NickName");
                // TotalWin is read with getDouble, so both whole and fractional values are
                // accepted.
                entry.totalWin = obj.getDouble("TotalWin");
                list.add(entry);
            }
        }

        result.entries = list;
    }

    public static final class RankResult {
        public int resultCode;
        public List<RankEntry> entries;
    }

    public static class RankEntry {
        public int rowNo;
        public String nickName;
        public double totalWin;
    }
}
