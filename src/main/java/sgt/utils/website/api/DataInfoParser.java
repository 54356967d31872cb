/*
 * Copies a data-info JSON response into a DataInfo the caller supplies, and adds a URL scheme when
 * the CDN domain lacks one. The scheme is https when WebsiteFacade value 0 contains the portal
 * host string, and http otherwise.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.WebsiteFacade;

public class DataInfoParser {

    public static void parseDataInfo(JSONObject jsonResult, DataInfo dataInfo) throws JSONException {
        dataInfo.cdnDomain = jsonResult.getString("CdnDomain");
        dataInfo.dateCode = jsonResult.optString("DateCode", "");
        dataInfo.dataInfoUrl = jsonResult.getString("DataInfoUrl");
        dataInfo.uploadUrl = jsonResult.getString("UploadUrl");
        if ((WebsiteFacade.getInstance().getValue(0)).indexOf("www.portal.example") >= 0){
            if (!(dataInfo.cdnDomain.contains("http"))) {
                dataInfo.cdnDomain = "https://" + dataInfo.cdnDomain;
                dataInfo.dataInfoUrl = "https://" + dataInfo.dataInfoUrl;
            }
        }else{
            if (!(dataInfo.cdnDomain.contains("http"))) {
                dataInfo.cdnDomain = "http://" + dataInfo.cdnDomain;
                dataInfo.dataInfoUrl = "http://" + dataInfo.dataInfoUrl;
            }
        }
    }

    public static final class DataInfo {
        public String cdnDomain;
        public String dateCode;
        public String dataInfoUrl;
        public String uploadUrl;
    }

}
