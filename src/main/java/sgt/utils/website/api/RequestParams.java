/*
 * Writes login and code request fields into a caller's map.
 */
package sgt.utils.website.api;

import java.util.Map;

public class RequestParams {

    public static void putLoginParams(Map<String, Object> output, String account, String password,
            int sourceId, String deviceId) {
        // String.valueOf turns a null account or password into the text "null", whereas deviceId
        // is put unchanged.
        output.put("Account", String.valueOf(account));
        output.put("Password", String.valueOf(password));
        output.put("SourceId", sourceId);
        output.put("DeviceId", deviceId);
    }

    public static void putCodeParams(Map<String, Object> output, String code, String deviceId) {
        output.put("Code", String.valueOf(code));
        output.put("DeviceId", deviceId);
    }

}
