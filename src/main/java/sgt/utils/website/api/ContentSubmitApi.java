/*
 * Sends a single Content parameter and reads back only ResultCode; no message is parsed, and a
 * missing ResultCode throws JSONException.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentSubmitApi {
    public static void buildParams(Map<String, Object> map, String content) {
        map.put("Content", content);
    }

    public static final void parseResponse(JSONObject data, ContentSubmitResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
    }

    public static final class ContentSubmitResult {
        public int resultCode;
    }
}
