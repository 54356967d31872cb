package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotaApi {

    public static final class QuotaResult {
        public int resultCode;
        public String resultMsg;
        public int ranking;
        public QuotaInfo quota;
        public BetInfo bet;
    }

    /**
    <pre>
    Data
    Ranking = 個人排名
    Quota = 兌換資料
    Bet = 下注資料

    Quota
    NowValue = 累積兌換現金額度
    CardType01 = 樂金卡1 配置數量
    CardType02 = 樂金卡2 配置數量
    CardType03 = 樂金卡3 配置數量
    Quota01 = 設定至樂金卡1 的總額度
    Quota02 = 設定至樂金卡2 的總額度
    Quota03 = 設定至樂金卡3 的總額度
    BarValue = 累積兌換百分比

    Bet
    NowValue = 下注現金額度
    CardType01 = 樂金卡1 配置數量
    CardType02 = 樂金卡2 配置數量
    CardType03 = 樂金卡3 配置數量
    Bet01 = 設定至樂金卡1的總額度
    Bet02 = 設定至樂金卡2的總額度
    Bet03 = 設定至樂金卡3的總額度
    BarValue = 下注百分比
    </pre>
     */
    public static final void parseQuota(JSONObject json, QuotaResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMsg = json.getString("ResultMsg");

        // Data, Quota and Bet are read whatever ResultCode says. A missing object throws after
        // resultCode and resultMsg are set.
        JSONObject j = json.getJSONObject("Data");
        result.ranking = j.getInt("Ranking");

        JSONObject j2;
        // j2 is reused, first for Quota and then for Bet. NowValue is a double, the per-card
        // totals stay strings, and BarValue must be an int.
        j2 = j.getJSONObject("Quota");
        // Each object is attached before its fields are read, so a throw midway leaves
        // result.quota or result.bet partly filled.
        result.quota = new QuotaInfo();
        result.quota.nowValue = j2.getDouble("NowValue");
        result.quota.cardType01 = j2.getInt("CardType01");
        result.quota.cardType02 = j2.getInt("CardType02");
        result.quota.cardType03 = j2.getInt("CardType03");
        result.quota.quota01 = j2.getString("Quota01");
        result.quota.quota02 = j2.getString("Quota02");
        result.quota.quota03 = j2.getString("Quota03");
        result.quota.barValue = j2.getInt("BarValue");

        // Same key layout as Quota, except that Bet01 to Bet03 replace Quota01 to Quota03.
        j2 = j.getJSONObject("Bet");
        result.bet = new BetInfo();
        result.bet.nowValue = j2.getDouble("NowValue");
        result.bet.cardType01 = j2.getInt("CardType01");
        result.bet.cardType02 = j2.getInt("CardType02");
        result.bet.cardType03 = j2.getInt("CardType03");
        result.bet.bet01 = j2.getString("Bet01");
        result.bet.bet02 = j2.getString("Bet02");
        result.bet.bet03 = j2.getString("Bet03");
        result.bet.barValue = j2.getInt("BarValue");
    }

    public static final class QuotaInfo {
        public double nowValue;
        public int cardType01;
        public int cardType02;
        public int cardType03;
        public String quota01;
        public String quota02;
        public String quota03;
        public int barValue;
    }

    public static final class BetInfo {
        public double nowValue;
        public int cardType01;
        public int cardType02;
        public int cardType03;
        public String bet01;
        public String bet02;
        public String bet03;
        public int barValue;
    }

}
