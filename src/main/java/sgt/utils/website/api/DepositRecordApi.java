/*
 * Builds paging parameters for a deposit-record query and parses one page of the reply into a
 * DepositRecordPage. totalRecords is taken from the reply as is and is not checked against the
 * number of rows in List.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositRecordApi {

    /**
     * One row of the history. income, outcome and currentPoint stay as the strings the server
     * sent, so no number formatting or rounding happens here.
     */
    public static final class DepositRecord {
        public int rowNo;

        /** 申請日期 */
        public String createDate;

        public String depositsItemDesc;
        public String receiveNickName;

        /** 狀態 */
        public String depositsStateDesc;

        /** 流入金額 */
        public String income;

        /** 流出金額 */
        public String outcome;

        /** 目前點數 */
        public String currentPoint;

        /** 附註備註 */
        public String changeMemo;
    }

    public static final class DepositRecordPage {
        public int totalRecords;
        public List<DepositRecord> records;
    }

    /**
     * Writes PageIndex and PageSize as boxed Integers. There is no range check, so zero or
     * negative values are sent unchanged.
     */
    public static void putPageParams(Map<String, Object> p, int pageIndex, int pageSize) {
        p.put("PageIndex", pageIndex);
        p.put("PageSize", pageSize);
    }

    /**
     * totalRecords is set before List is read. If List is missing, JSONException is thrown and the
     * page is left with a new total but its old records.
     */
    public static final void parseDepositRecords(JSONObject json, DepositRecordPage page) throws JSONException {
        page.totalRecords = json.getInt("TotalRecords");

        JSONArray ja = json.getJSONArray("List");
        List<DepositRecord> list = new ArrayList<DepositRecord>();
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject j = ja.getJSONObject(i);
            DepositRecord r = new DepositRecord();
            r.rowNo = j.getInt("RowNo");
            r.createDate = j.getString("CreateDate");
            r.depositsItemDesc = j.getString("DepositsItemDesc");
            r.receiveNickName = j.getString("ReceiveNickName");
            r.depositsStateDesc = j.getString("DepositsStateDesc");
            r.income = j.getString("Income");
            r.outcome = j.getString("Outcome");
            r.currentPoint = j.getString("CurrentPoint");
            r.changeMemo = j.getString("ChangeMemo");
            list.add(r);
        }
        page.records = list;
    }

}
