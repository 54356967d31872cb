/*
 * Parses a JSON array of seat records into SeatTime entries, one per element, in array order.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatTimeApi {

    public static final class SeatTime {
        public int gameId;
        public int groupId;
        public int seatNumber;
        public int remainTime;
    }

    public static final List<SeatTime> parseSeatTimes(JSONArray jsonArray) throws JSONException {
        List<SeatTime> seatTimeList = new ArrayList<SeatTime>();

        int count = jsonArray.length();
        for (int i = 0; i < count; ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            SeatTime seatTime = new SeatTime();
            seatTime.gameId = jsonObject.getInt("GameID");
            seatTime.groupId = jsonObject.getInt("GroupID");
            seatTime.seatNumber = jsonObject.getInt("SeatNumber");
            // Every element needs GameID, GroupID, SeatNumber and RemainTime as ints. One bad
            // element throws JSONException and discards the whole list, while an empty array gives
            // an empty list.
            seatTime.remainTime = jsonObject.getInt("RemainTime");
            seatTimeList.add(seatTime);
        }

        return seatTimeList;
    }
}
