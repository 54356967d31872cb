/*
 * Builds the same paged transfer-history query as TransferHistoryApi and parses a reply whose rows
 * carry sender and receiver names and an item count instead of accounts and points. Each
 * TransferNamedRecord holds its own TransferNamedStatus read from the nested Status object, and
 * both classes implement Serializable.
 */
package sgt.utils.website.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferNamedHistoryApi {
    /**
     * Keys and value types match TransferHistoryApi.buildParams exactly, with index sent as
     * PageIndex.
     */
    public static void buildParams(Map<String,Object> map, int isEnded, int queryType, int index, int pageSize) {
        map.put("IsEnded", isEnded);
        map.put("QueryType", queryType);
        map.put("PageIndex", index);
        map.put("PageSize", pageSize);
    }

    public static final void parseResponse(JSONObject data, TransferNamedHistoryResult result) throws JSONException {
        // TotalRecords is copied as read and is not checked against the length of List.
        result.totalRecords = data.getInt("TotalRecords");
        JSONArray array = data.getJSONArray("List");
        List<TransferNamedRecord> list = new ArrayList<>();

        int total = array.length();
        for (int i = 0; i < total; i++) {
            JSONObject row = array.getJSONObject(i);

            TransferNamedRecord r = new TransferNamedRecord();
            r.transferNo = row.getInt("TransferNo");
            r.isSender = row.getBoolean("IsSender");
            r.createDate = row.getString("CreateDate");
            r.sendName = row.getString("SendName");
            r.receiveName = row.getString("ReceiveName");
            r.transType = row.getInt("TransType");
            // TransferVTCount is read as a plain int; the item details themselves are not part of
            // this reply.
            r.transferVtCount = row.getInt("TransferVTCount");

            TransferNamedStatus st = new TransferNamedStatus();
            // A missing Status object, or a missing Message or Code inside it, throws
            // JSONException and discards the rows read so far.
            JSONObject stjo = row.getJSONObject("Status");
            st.message = stjo.getString("Message");
            st.code = stjo.getInt("Code");
            r.status = st;

            list.add(r);
        }

        result.records = list;
   }

   public static final class TransferNamedHistoryResult {
       public int totalRecords;
       public List<TransferNamedRecord> records;
   }

    public static class TransferNamedRecord implements Serializable {
        public int transferNo;
        public boolean isSender;
        public String createDate;
        public String sendName;
        public String receiveName;
        public int transferVtCount;
        public TransferNamedStatus status;
        public int transType;
    }
    public static class TransferNamedStatus implements Serializable {
       public String message;
       public int code;
    }
}
