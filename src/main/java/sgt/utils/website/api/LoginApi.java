/*
 * Supplies the login request parameters and reads a login reply into a LoginResult. The status
 * comes from Result rather than ResultCode, and only the value 1 leads to reading Data. Which
 * fields of Data are read depends on the loginType the caller passes.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {

    /**
     * Holds both member fields and verification fields. One parse fills only one group, and the
     * other keeps its previous or default values.
     */
    public static class LoginResult {
        public int resultCode;
        public String resultMessage;
        public int isVerified;
        public String dataInfoUrl;

        public int memberId;
        public String loginKey;
        public int level, vipLevel;
        public int memberKind;
        public String nickname;
    }

    public static void putLoginParams(Map<String, Object> p, String token, String deviceId) {
        p.put("Token", token);
        p.put("DeviceId", deviceId);
    }

    /**
    <pre>
    json: 解析過的json
    loginType: 登入方式，2 時讀取會員資料，其他讀取驗證資料
    </pre>
     */
    public static final void parseLogin(JSONObject json, LoginResult result, int loginType) throws JSONException
    {
        result.resultCode = json.getInt("Result");
        result.resultMessage = json.getString("ResultMessage");
        if (result.resultCode == 1) {  //只有登入成功才会有Data资料
            JSONObject j = json.getJSONObject("Data");
            // With loginType 2, all six member keys are required and a missing one throws.
            // Otherwise optInt and optString give 0 and an empty string for missing keys.
            if (loginType == 2) {
                result.memberId = j.getInt("MemberID");
                result.loginKey = j.getString("LoginKey");
                result.level = j.getInt("Level");
                result.vipLevel = j.getInt("VIP_Level");
                result.memberKind = j.getInt("MemberKind");
                result.nickname = j.getString("Nickname");
            } else {
                result.isVerified = j.optInt("IsVerified");  //是否已驗證
                result.dataInfoUrl = j.optString("DataInfoUrl");  //資料網址
            }
        }
    }

}
