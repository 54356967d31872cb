/*
 * Fills the request map for a detailed registration with account, password and personal fields.
 */
package sgt.utils.website.api;

import java.util.Map;

public class RegisterDetailApi {
    public static void buildParams(Map<String, Object> map, String account,
                                   String password, int sourceId, String uuid, String nickname,
                                   String deviceId, String realName, String idPassport) {
        // Account and password pass through String.valueOf, turning null into the text null, while
        // UUID and the other strings are put as given.
        map.put("Account", String.valueOf(account));
        map.put("Password", String.valueOf(password));
        map.put("SourceId", sourceId);
        map.put("UUID", uuid);
        map.put("Nickname", nickname);
        map.put("DeviceId", deviceId);
        map.put("RealName", realName);
        map.put("IdPassport", idPassport);
    }
}
