/*
 * Two request helpers for extra gift data. Each pairs a putParams, which adds request keys to a
 * caller's map, with a parseList, which turns a JSON array of objects into typed Data records.
 * Parsing is all or nothing: a missing or wrongly typed key in any element throws JSONException,
 * and no list is returned.
 */
package sgt.utils.website.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExtraGift {
	
	public static class GetExtraGiftByEvent {

		/**
		 * Adds keys to the caller's map, replacing any existing GameID or GroupID entries.
		 */
		public static void putParams(int gameId, int groupId, Map<String, Object> params) {
			params.put("GameID", gameId);
			params.put("GroupID", groupId);
		}
		
		public static ArrayList<Data> parseList(JSONArray array) throws JSONException{
			ArrayList<Data> dataList = new ArrayList<Data>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				Data data = new Data();
				data.GameID = object.getInt("GameID");
				data.GroupID = object.getInt("GroupID");
				data.EventID = object.getInt("EventID");
				// PresentValue is read as an int and kept as its decimal text; for example, 250
				// becomes "250".
				data.PresentValue = Integer.toString(object.getInt("PresentValue"));
				data.CountNo = object.getString("CountNo");
				dataList.add(data);
			}
			return dataList;
		}
		
		public static class Data {
			public int GameID;
		    public int GroupID;
		    public int EventID;
		    public String PresentValue;
		    public String CountNo;   
		    
		}
	}
	
	public static class GetExtraGiftLog {
		public static void putParams(int gameId, int groupId, int seatNo, 
				int topRows, Map<String, Object> params) {
			params.put("GameID", gameId);
			params.put("GroupID", groupId);
			params.put("SeatNo", seatNo);
			params.put("TopRows", topRows);
		}
		
		public static ArrayList<Data> parseList(JSONArray array) throws JSONException{
			ArrayList<Data> dataList = new ArrayList<Data>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				Data data = new Data();
				data.GameID = object.getInt("GameID");
				data.GroupID = object.getInt("GroupID");
				data.SeatNo = object.getInt("SeatNo");
				data.MemberID = object.getInt("MemberID");
				data.NickName = object.getString("NickName");
				data.CreateDate = object.getString("CreateDate");
				// The double goes through BigDecimal's exact binary value. So 12.5 gives "12.5"
				// and 100 gives "100", while a decimal such as 0.1 comes out as its full binary
				// expansion rather than "0.1".
				data.Winlose = new BigDecimal(object.getDouble("Winlose")).toPlainString();
				data.EventValue = new BigDecimal(object.getDouble("EventValue")).toPlainString();
				data.YearMonth = object.getString("YearMonth");
				data.GameData = object.getString("GameData");
				data.EventID = object.getInt("EventID");
				dataList.add(data);
			}
			return dataList;
		}
		
		public static class Data {
			
			public int GameID;
		    public int GroupID;
		    public int SeatNo;
		    public int MemberID;
		    public String NickName;
		    public String CreateDate;
		    public String Winlose;
		    public String EventValue;
		    public String YearMonth;
		    public String GameData;
		    public int EventID;
		}
	};
}
