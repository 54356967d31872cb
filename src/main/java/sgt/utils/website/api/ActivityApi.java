/*
 * Writes the ActType request parameter into a caller's map and copies one activity reply into an
 * ActivityResult. The parser fills the caller's object field by field, so a missing or mistyped
 * key throws JSONException partway through, leaving earlier fields set and later ones at their old
 * values.
 */
package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApi {
    /**
     * actType is boxed to a Long when it goes into the map.
     */
    public static void putActType(Map<String, Object> p, long actType) {
        p.put("ActType", actType);
    }

    public static final class ActivityResult {
        public int result;
        public String actResult;
        public String actType;
        public String actPic;
        public String triggerType;
        public int isRealGift;
        public String itemId;
        public int itemValue;
        public String itemName;
    }

    /**
     * Every listed key must be at the top level of json, and none of them is optional.
     */
    public static final void parseActivity(JSONObject json, ActivityResult result) throws JSONException
    {
        result.result = json.getInt("Result");
        result.actResult = json.getString("ActResult");
        result.actType = json.getString("ActType");
        result.actPic = json.getString("ActPic");
        result.triggerType = json.getString("TriggerType");
        result.isRealGift = json.getInt("IsRealGift");
        result.itemId = json.getString("ItemID");
        result.itemValue = json.getInt("ItemValue");
        result.itemName = json.getString("ItemName");
    }
}
