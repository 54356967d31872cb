/*
 * Copies the voice and marquee service status from a flat reply into VoiceStatus. The reply has no
 * result code and no nested Data object.
 */
package sgt.utils.website.api;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceStatusApi {

    public static final class VoiceStatus {
        /** 语音状态 */
        public boolean voiceOn;

        /** 语音使用日期 */
        public String voiceUseDate;

        /** 跑马灯服务状态 */
        public boolean messageOn;

        /** 跑马灯使用日期 */
        public String messageUseDate;

        /** 跑马灯使用时间 */
        public int messageUseTime;

        /** 跑马灯使用VIP */
        public int messageUseVip;

        /** 现在时间 */
        public String nowTime;
    }

    public static final void parseVoiceStatus(JSONObject json, VoiceStatus result) throws JSONException
    {
        // Every key is required. A missing or mistyped key throws JSONException, with the fields
        // read before it already written into result.
        result.voiceOn = json.getBoolean("VoiceStatus");
        result.voiceUseDate = json.getString("VoiceUseDate");
        result.messageOn = json.getBoolean("MessageStatus");
        result.messageUseDate = json.getString("MessageUseDate");
        result.messageUseTime = json.getInt("MessageUseTime");
        result.messageUseVip = json.getInt("MessageUseVIP");
        result.nowTime = json.getString("NowTime");
    }

}
