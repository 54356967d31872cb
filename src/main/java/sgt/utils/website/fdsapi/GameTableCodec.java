/*
 * Builds the JSON request naming a game and group, and turns a JSON reply into table entries
 * sorted by table number. parseTableList reads the top-level GameID and GroupID and a Data array
 * of objects holding TableNo and TableInfo. It copies the shared game and group onto each entry.
 * Both methods print JSON errors instead of throwing.
 */
package sgt.utils.website.fdsapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameTableCodec {

    /**
     * One parsed table. gameId and groupId come from the reply's top level, so every entry from
     * one reply carries the same pair.
     */
    public static final class TableEntry {
        public int    gameId;
        public int    groupId;
        public int    tableNo;
        public String tableInfo;
    }

    /**
     * Gives the object as a string, e.g. gameId 5 and groupId 2 yield GameID 5 and GroupID 2; if a
     * put fails, the partly filled object is still returned.
     */
    public static String buildGameRequest(int gameId, int groupId) {
        JSONObject request = new JSONObject();
        try {
            request.put("GameID", gameId);
            request.put("GroupID", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    public static List<TableEntry> parseTableList(byte[] data) {
        List<TableEntry> tables = new ArrayList<>();
        // Decoded with the platform default charset; an empty byte array yields an empty list
        // without parsing.
        String response = new String(data);
        if (response.length() == 0) {
            return tables;
        }
        try {
            JSONObject jobject = new JSONObject(response);
            JSONArray jarray = jobject.getJSONArray("Data");
            int gameId  = jobject.getInt("GameID");
            int groupId = jobject.getInt("GroupID");
            for (int i = 0; i < jarray.length(); ++i) {
                JSONObject jtable = jarray.getJSONObject(i);
                TableEntry table  = new TableEntry();
                table.gameId    = gameId;
                table.groupId   = groupId;
                table.tableNo   = jtable.getInt("TableNo");
                table.tableInfo = jtable.getString("TableInfo");
                tables.add(table);
            }
            // Ascending by tableNo, e.g. tables numbered 3, 1, 2 come back as 1, 2, 3. If a getter
            // above throws, the sort is skipped and the entries added so far are returned in reply
            // order.
            Collections.sort(tables, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return compareByTableNo((TableEntry) arg0, (TableEntry) arg1);
                }
                public int compareByTableNo(TableEntry o1, TableEntry o2) {
                    return (o1.tableNo - o2.tableNo);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tables;
    }

}
