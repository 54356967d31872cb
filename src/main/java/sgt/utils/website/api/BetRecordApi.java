/*
 * Builds the paged, date-bounded bet-history query and turns the reply into a BetRecordResult
 * holding one BetRecord per Data row. The caller supplies both the map and the result object;
 * parseResponse overwrites the header fields and, on success, replaces records with a new list.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetRecordApi {
    /**
     * The page and game values go in as Integer while the dates are passed through as given
     * strings, so date formatting is up to the caller.
     */
    public static void buildParams(Map<String, Object> p, int pageIndex, int pageSize,
                                   String startDate, String endDate, int gameid, int gametypeid) {
        p.put("PageIndex", pageIndex);
        p.put("PageSize", pageSize);
        p.put("StartDate", startDate);
        p.put("EndDate", endDate);
        p.put("GameId", gameid);
        p.put("GameTypeID", gametypeid);
    }

    public static final void parseResponse(JSONObject data, BetRecordResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMsg = data.getString("ResultMsg");
        result.totalRecords = data.getInt("TotalRecords");
        // ExpirationDate is optional: a missing key yields an empty string instead of an
        // exception.
        result.expirationDate = data.optString("ExpirationDate", "");

        // Data must be present even when empty; a missing array throws JSONException after the
        // header fields are already set, and records keeps its old value.
        JSONArray array = data.getJSONArray("Data");
        List<BetRecord> list = new ArrayList<>();

        int total = array.length();
        for (int i = 0; i < total; i++) {
            JSONObject row = array.getJSONObject(i);

            BetRecord r = new BetRecord();
            r.recNo = row.getInt("RecNo");
            r.betDate = row.getString("BetDate");
            r.gameName = row.getString("GameName");
            r.roundCode = row.getString("RoundCode");
            // Amounts such as Bet and WinLose stay as the server's strings, so no numeric
            // conversion happens here.
            r.bet = row.getString("Bet");
            r.betLm = row.getString("BetLM");
            r.winLose = row.getString("WinLose");
            r.getJpMoney = row.getString("GetJPMoney");
            r.returnLm = row.getString("ReturnLM");

            r.currentLm = row.getString("CurrentLM");
            r.realWinlose = row.getString("RealWinlose");
            r.roundWinlose = row.getString("RoundWinlose");

            list.add(r);
        }

        // Assigned only after every row parses, so a failure part-way never leaves a half-filled
        // list in the result.
        result.records = list;
    }

    public static final class BetRecordResult {
        public int resultCode;
        public String resultMsg;
        public int totalRecords;
        public List<BetRecord> records;
        public String expirationDate;
    }

    public static final class BetRecord {
        public int recNo;
        public String betDate;
        public String gameName;
        public String roundCode;
        public String bet;
        public String betLm;
        public String winLose;
        public String getJpMoney;
        public String returnLm;
        public String currentLm;
        public String realWinlose;
        public String roundWinlose;
    }
}
