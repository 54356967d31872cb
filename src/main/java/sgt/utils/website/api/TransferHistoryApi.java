/*
 * Builds a paged transfer-history query and parses the reply into a TransferHistoryResult with one
 * TransferRecord per element of List. Each record carries a nested TransferStatus parsed from its
 * Status object, and both record types implement Serializable.
 */
package sgt.utils.website.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferHistoryApi {
   /**
    * All four values are stored as Integer; index goes in under the key PageIndex.
    */
   public static void buildParams(Map<String,Object> map, int isEnded, int queryType, int index, int pageSize) {
       map.put("IsEnded", isEnded);
       map.put("QueryType", queryType);
       map.put("PageIndex", index);
       map.put("PageSize", pageSize);
   }

   public static final void parseResponse(JSONObject data, TransferHistoryResult result) throws JSONException {
       // The reply has no result code here; TotalRecords and the List array are required and a
       // missing one throws JSONException.
       result.totalRecords = data.getInt("TotalRecords");
       JSONArray array = data.getJSONArray("List");
       List<TransferRecord> list = new ArrayList<>();

       int total = array.length();
       for (int i = 0; i < total; i++) {
           JSONObject row = array.getJSONObject(i);

           TransferRecord r = new TransferRecord();
           r.transferNo = row.getInt("TransferNo");
           r.isSender = row.getBoolean("IsSender");
           r.createDate = row.getString("CreateDate");
           r.sendAccount = row.getString("SendAccount");
           r.receiveAccount = row.getString("ReceiveAccount");
           // Points is read as a double, unlike the string amounts of BetRecordApi.
           r.points = row.getDouble("Points");
           r.transType = row.getInt("TransType");

           TransferStatus st = new TransferStatus();
           // Status must be a nested object; a missing or non-object Status aborts the whole
           // parse.
           JSONObject stjo = row.getJSONObject("Status");
           st.message = stjo.getString("Message");
           st.code = stjo.getInt("Code");
           r.status = st;

           list.add(r);
       }

       // records is replaced only after every row parses, so a bad row leaves the previous list in
       // place.
       result.records = list;
   }

   public static final class TransferHistoryResult {
       public int totalRecords;
       public List<TransferRecord> records;
   }

   public static class TransferRecord implements Serializable {
       public int transferNo;
       public boolean isSender;
       public String createDate;
       public String sendAccount;
       public String receiveAccount;
       public double points;
       public TransferStatus status;
       public int transType;
   }

    public static class TransferStatus implements Serializable {
       public String message;
       public int code;
    }
}
