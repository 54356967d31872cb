/*
 * Reads a point-balance reply: the status code and message, then the Info object into a new
 * PointInfo attached to the result.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PointInfoApi {

    public static final class PointInfo  {
        public double totalPoint;
        public double freePoint;
        public double transferMax;
        public double lockPoint;
        public String lockDate;
        public int transfee;
    }

    public static final class PointInfoResult  {
        public int resultCode;
        public String resultMessage;
        public PointInfo info;
    }

    public static final void parsePointInfo(JSONObject json, PointInfoResult result) throws JSONException
    {
        result.resultCode = json.getInt("ResultCode");
        result.resultMessage = json.getString("ResultMessage");

        PointInfo p = new PointInfo();
        // Info is required whatever ResultCode says. If it is missing, JSONException is thrown
        // with the code and message already set and info untouched.
        JSONObject j = json.getJSONObject("Info");
        // Point amounts use getDouble so fractional values are kept, while Transfee is read as an
        // int.
        p.totalPoint = j.getDouble("TotalPoint");
        p.freePoint = j.getDouble("FreePoint");
        p.transferMax = j.getDouble("TransferMax");
        p.lockPoint = j.getDouble("LockPoint");
        p.lockDate = j.getString("LockDate");
        p.transfee = j.getInt("Transfee");
        result.info = p;
    }

}
