/*
 * Puts game-ranking query parameters into a request map and turns a ranking reply into GameRank
 * rows.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRankApi {

    /**
     * gameID and top are passed as given, with no range check.
     */
    public static void putGameRankParams(Map<String, Object> p, int gameID, int top) {
        p.put("GameID", gameID);
        p.put("Top", top);
    }

    public static final class GameRank {
        public int rankNo;
        public String nickName;
        public String gameName;
        public int rankData;
        public int seatID; // 座位
    }

    public static final List<GameRank> parseGameRanks(JSONObject json) throws JSONException {
        List<GameRank> list = new ArrayList<GameRank>();
        // Only ResultCode 0 leads to reading Data. Any other code returns an empty list without
        // reading Data, so a failed query looks the same as an empty ranking.
        if (json.getInt("ResultCode") == 0) {  //查詢成功
            JSONArray ja = json.getJSONArray("Data");
            for (int i = 0, len = ja.length(); i < len; i++) {
                JSONObject j = ja.getJSONObject(i);
                GameRank r = new GameRank();
                r.rankNo = j.getInt("RankNo");
                r.nickName = j.getString("NickName");
                r.gameName = j.getString("GameName");
                r.rankData = j.getInt("RankData");
                r.seatID = j.getInt("SeatID");
                list.add(r);
            }
        }
        return list;
    }

}
