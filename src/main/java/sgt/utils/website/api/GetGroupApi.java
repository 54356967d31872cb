/*
 * Writes the game and group ids into a parameter map as strings, unlike GameKeyApi's integer
 * values. It also fills a LoginInfo owned by the caller from the top-level fields of a login
 * response.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetGroupApi {

    public static void putGameParamsAsStrings(int gameId, int groupId, Map<String, Object> parameters) {
        parameters.put("GameId", String.valueOf(gameId));
        parameters.put("GroupId", String.valueOf(groupId));
    }

    public static final void parseLogin(final JSONObject jsonResults, LoginInfo loginInfo)
            throws JSONException {
        // All six keys are required. A missing one throws JSONException after the earlier fields
        // are already written, which leaves loginInfo partly filled.
        loginInfo.loginKey = jsonResults.getString("LoginKey");
        loginInfo.memberId = jsonResults.getInt("MemberID");
        loginInfo.triDesUniId = jsonResults.getString("TriDESUniID");
        loginInfo.triDesKey = jsonResults.getString("TriDESKey");
        loginInfo.serverIp = jsonResults.getString("ServerIP");
        loginInfo.serverPort = jsonResults.getInt("ServerPort");
    }

    public static final class LoginInfo {
        public String loginKey;
        public String triDesKey;
        public String serverIp;
        public int serverPort;
        public int memberId;
        public String triDesUniId;
    }

}
