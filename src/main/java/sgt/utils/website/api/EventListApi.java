/*
 * Maps a JSON array of events into Event objects in array order. The picture path gets the string
 * from Website.getInstance().getValue(1) put in front of it.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.Website;

public class EventListApi {

    public static final class Event {
        public String startDate;
        public String deadlineDate;
        public String picUrl;
        /**
         * It starts at 0, but parseEvents always overwrites it from ActID, which getLong reads as
         * a 64-bit value.
         */
        public long actId = 0;
    }

    public static final List<Event> parseEvents(JSONArray array) throws JSONException {
        List<Event> list = new ArrayList<Event>();
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject j = array.getJSONObject(i);
            Event e = new Event();
            e.actId = j.getLong("ActID");
            e.startDate = j.getString("StartDate");
            e.deadlineDate = j.getString("DeadlineDate");
            e.picUrl = Website.getInstance().getValue(1) + j.getString("EventPicPath");
            list.add(e);
        }
        return list;
    }

}
