/*
 * Turns a JSON array of event rows into EventInfo objects, one per row in the same order, and
 * returns them as a new list. Every field is required, so any missing key throws JSONException and
 * nothing is returned.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.Website;

public class VTCardListApi {
    public static final List<EventInfo> parseEvents(JSONArray data) throws JSONException {
        List<EventInfo> eventList = new ArrayList<>();
        int total = data.length();

        for (int i = 0; i < total; i++) {
            JSONObject row = data.getJSONObject(i);
            EventInfo e = new EventInfo();
            e.eventId = row.getString("EventID");
            e.vtItemId = row.getInt("VTItemID");
            e.gameId = row.getInt("GameID");
            e.startDate = row.getString("StartDate");
            e.endDate = row.getString("EndDate");
            e.memo = row.getString("Memo");
            e.gameName = row.getString("GameName");
            // The row's ImageUrl is appended to the Website singleton's value for key 1, so the
            // stored URL is that prefix followed by the row's text.
            e.imageUrl = Website.getInstance().getValue(1) + row.getString("ImageUrl");

            eventList.add(e);
        }

        return eventList;
    }

    public static final class EventInfo {
        public String eventId;
        public int vtItemId;
        public int gameId;
        public String startDate;
        public String endDate;
        public String memo;
        public String gameName;
        public String imageUrl;
    }
}
