package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJPListApi {

    // 設定彩金名單查詢參數：遊戲代碼，-1 為全部遊戲
    public static void buildParams(Map<String, Object> p, int gameId) {
        p.put("GameID", gameId);
    }

    public static final class AppJPItem {
        public String time;
        public String nickname;
        public String gameName;
        public String awardName;
        public String bonus; // 彩金點數
    }

    /**
     * Converts each element of ja to an AppJPItem, keeping array order. Any element missing one of
     * the five fields throws JSONException, and no partial list is returned.
     */
    public static final List<AppJPItem> parseList(JSONArray ja) throws JSONException {
        List<AppJPItem> list = new ArrayList<AppJPItem>();
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject j = ja.getJSONObject(i);
            AppJPItem item = new AppJPItem();
            item.time = j.getString("Time");
            item.nickname = j.getString("NickName");
            item.gameName = j.getString("GameName");
            item.awardName = j.getString("AwardName");
            item.bonus = j.getString("Bonus");
            list.add(item);
        }
        return list;
    }

}
