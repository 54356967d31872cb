/*
 * Converts a JSON array of city entries into CityInfo objects. The list keeps the array's order
 * and is not sorted by SortNo.
 */
package sgt.utils.website.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListApi {

    public static class CityInfo {
        // CountryID 國家代碼
        public int countryId;

        // CityID 地區代碼
        public int cityId;

        // CityName 地區名稱
        public String cityName;

        // ZipCode 郵遞區號
        public String zipCode;

        // ZoneID 縣市代碼
        public String zoneId;

        // ZoneName 縣市名稱
        public String zoneName;
        // SortNo 排序
        public int sortNo;
    }

    /**
     * Empty input gives an empty list. Any element missing one of the seven keys aborts the whole
     * parse with JSONException.
     */
    public static final List<CityInfo> parseCities(JSONArray ja) throws JSONException {
        List<CityInfo> list = new ArrayList<CityInfo>();
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject j = ja.getJSONObject(i);
            CityInfo c = new CityInfo();
            c.countryId = j.getInt("CountryID");
            c.cityId = j.getInt("CityID");
            c.cityName = j.getString("CityName");
            // ZipCode and ZoneID are held as strings, unlike the numeric country and city IDs.
            c.zipCode = j.getString("ZipCode");
            c.zoneId = j.getString("ZoneID");
            c.zoneName = j.getString("ZoneName");
            c.sortNo = j.getInt("SortNo");
            list.add(c);
        }
        return list;
    }

}
