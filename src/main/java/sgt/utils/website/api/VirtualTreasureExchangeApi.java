package sgt.utils.website.api;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges an event's virtual treasure.
 */
public class VirtualTreasureExchangeApi {
    /**
     * EventID is sent as a string and VTItemID as an int, matching the types in VTCardListApi.
     */
    public static void buildParams(Map<String, Object> map, String eventId, int vtItemId) {
        map.put("EventID", eventId);
        map.put("VTItemID", vtItemId);
    }

    /**
     * ItemName is required even on failure; a missing key throws.
     */
    public static final void parseResponse(JSONObject data, ExchangeResult result) throws JSONException {
        result.resultCode = data.getInt("ResultCode");
        result.resultMsg = data.getString("ResultMsg");
        result.itemName = data.getString("ItemName");
    }

    public static final class ExchangeResult {
        public int resultCode;
        public String resultMsg;
        public String itemName;
    }
}
