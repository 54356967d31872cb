/*
 * Central table of fixed strings and numbers used across the SDK: service host roots and full
 * endpoint URLs, request-type codes, parameter and result key names, fully qualified activity
 * class names, asset and file names, layout reference sizes and network-type codes. The class
 * holds no logic and no instance state; callers read its static fields directly. The host roots
 * come in triples (data, activity, log), one triple per deployment, and a caller chooses the
 * triple it needs.
 */
package com.gd.sdk.util;

public class GDConstants {
    /**
     * These four full URLs are not final, so any code may reassign them at run time and later
     * reads see the new value; they are also not compile-time constants, so they are read from
     * this class rather than copied into callers.
     */
    public static String GD_CONFIG_INFO = "https://xmdata.vendor-a.example/mobile/get/config";
    public static String ERR_LOG_URL = "https://xmlog.vendor-a.example/errorlog/sdk";
    public static String GD_INVITE_ACTIVE_REWARD = "https://activity.vendor-a.example/active/invite/reward";
    public static String GD_INVITE_ACTIVE_CALLBACK = "https://activity.vendor-a.example/active/invite/callback";
    /**
     * Request-type codes 1 to 3 are compared by value only, so each must stay distinct.
     */
    public final static int GD_REQUEST_TYPE_GET_CONFIG = 1;
    public final static int GD_REQUEST_TYPE_INVITE_CALLBACK = 2;
    public final static int GD_REQUEST_TYPE_INVITE_REWARD = 3;

    /**
     * Each triple lists data, activity and log hosts, without a trailing slash. Some entries share
     * a literal with another triple (the TW activity host equals the default one, for example),
     * but each is its own copy, so editing one leaves the others unchanged.
     */
    public static final String GD_XMDATA = "https://xmdata.vendor-a.example";
    public static final String GD_XM_ACTIVITY = "https://activity.vendor-a.example";
    public static final String GD_XMLOG = "https://xmlog.vendor-a.example";
    /**
     * The default test log host is the same literal as the TW log host below.
     */
    public static final String GD_XMDATA_TEST = "https://data-test.vendor-a.example";
    public static final String GD_XM_ACTIVITY_TEST = "https://activity-test.vendor-a.example";
    public static final String GD_XMLOG_TEST = "https://twlog.vendor-a.example";

    // tw
    public static final String GD_XMDATA_TW = "https://twdata.vendor-a.example";
    public static final String GD_XM_ACTIVITY_TW = "https://activity.vendor-a.example";
    public static final String GD_XMLOG_TW = "https://twlog.vendor-a.example";

    public static final String GD_XMDATA_ORIGINMOOD = "https://data.vendor-b.example";
    public static final String GD_XM_ACTIVITY_ORIGINMOOD = "https://activity.vendor-b.example";
    public static final String GD_XMLOG_ORIGINMOOD = "https://log.vendor-b.example";

    /**
     * The test log host here is the same literal as the non-test log host above.
     */
    public static final String GD_XMDATA_ORIGINMOOD_TEST = "https://data-test.vendor-b.example";
    public static final String GD_XM_ACTIVITY_ORIGINMOOD_TEST = "https://activity-test.vendor-b.example";
    public static final String GD_XMLOG_ORIGINMOOD_TEST = "https://log.vendor-b.example";

    public static final String GD_XMDATA_POSEIDON = "https://data.vendor-c.example";
    /**
     * This activity host sits on the vendor-a domain, unlike the data and log hosts of the same
     * triple.
     */
    public static final String GD_XM_ACTIVITY_POSEIDON = "https://activity.vendor-a.example";
    public static final String GD_XMLOG_POSEIDON = "https://log.vendor-c.example";

    public static final String GD_XMDATA_MADNEST = "https://data.vendor-d.example";
    public static final String GD_XM_ACTIVITY_MADNEST = "https://activity.vendor-d.example";
    public static final String GD_XMLOG_MADNEST = "https://log.vendor-d.example";

    public static final String GD_XMDATA_LUDOOGAMES = "https://data.vendor-e.example";
    /**
     * This activity host sits on the vendor-b domain, unlike the data and log hosts of the same
     * triple.
     */
    public static final String GD_XM_ACTIVITY_LUDOOGAMES = "https://activity.vendor-b.example";
    public static final String GD_XMLOG_LUDOOGAMES = "https://log.vendor-e.example";


    //prime test
    public static final String GD_LOG_PRIME_TEST = "https://twlog.vendor-a.example";
    /**
     * The values match the default test triple above, but in log, activity, data order; this group
     * and those below also name fields by role first.
     */
    public static final String GD_ACTIVITY_PRIME_TEST = "https://activity-test.vendor-a.example";
    public static final String GD_DATA_PRIME_TEST = "https://data-test.vendor-a.example";

    public static final String GD_LOG_YLOGAME = "https://log.vendor-f.example";
    public static final String GD_ACTIVITY_YLOGAME = "https://activity.vendor-f.example";
    public static final String GD_DATA_YLOGAME = "https://data.vendor-f.example";


    public static final String GD_LOG_FINEGAMES = "https://log.vendor-g.example";
    public static final String GD_ACTIVITY_FINEGAMES = "https://activity.vendor-g.example";
    public static final String GD_DATA_FINEGAMES = "https://data.vendor-g.example";


    //intent params
    public static final String GD_PARAMS_LANGUAGE = "language";
    public static final String GD_PARAMS_COMEFROM = "comefrom";
    public static final String GD_PARAMS_GAMECODE = "gamecode";
    public static final String GD_PARAMS_PLATFORM = "platform";
    public static final String GD_PARAMS_DATA = "data";
    public static final String GD_PARAMS_VERSION = "version";
    public static final String GD_PARAMS_SDK_VERSION = "sdkVersion";
    public static final String GD_PARAMS_TOKEN = "token";
    public static final String GD_PARAMS_SESSION_ID = "sessionid";
    public static final String GD_PARAMS_SIGNATURE = "signature";
    public static final String GD_PARAMS_TIMESTAMP = "timestamp";

    public static final String GD_VALUE_MESSAGE = "message";
    public static final String GD_VALUE_CODE = "code";
    public static final String GD_VALUE_ANDROID = "android";

    //intent class
    public static final String GD_LOGIN_CLASS = "com.gd.platform.activity.GdSdkLoginActivity";
    public static final String GD_LOGIN_PRIME_CLASS = "com.gd.platform.activity.primeactivity.GdPrimeSdkLoginActivity";
    public static final String GD_SINGLE_PAY_CLASS = "com.gd.platform.activity.GdSingleGooglePlayActivity";
    public static final String GD_PAY_CLASS = "com.gd.platform.activity.GdPayActivity";
    public static final String GD_SERVER_LIST_CLASS = "com.gd.platform.activity.GdServerActivity";
    public static final String GD_MEMBER_CLASS = "com.gd.platform.activity.GdMemberCenterActivity";
    public static final String GD_CS_CLASS = "com.gd.platform.activity.GdCsCenterActivity";
    public static final String GD_SHARE_FACEBOOK_CLASS = "com.gd.platform.activity.GdFacebookShareActivity";
    public static final String GD_FACEBOOK_INVITE_FRIEND_CLASS = "com.gd.platform.activity.GdFacebookInviteFriendsActivity";
    public static final String GD_FACEBOOK_GET_INVITABLE_FRIEND_CLASS = "com.gd.platform.activity.GdFacebookGetInvitableFriActivity";
    public static final String GD_CHECK_PURCHASE_CLASS = "com.gd.platform.activity.GdCheckPurchaseActivity";
    public static final String GD_CHECK_SERVER_CLASS = "com.gd.platform.activity.GdCheckUserServerActivity";

    public static final String GD_FACEBOOK_GET_APP_REQUESTS = "com.gd.platform.activity.GdFacebookGetAppRequestsActivity";

    public static final String GD_FACEBOOK_IMAGE_SHARE = "com.gd.platform.activity.GdFacebookImageShareActivity";
    public static final String GD_FACEBOOK_APP_INVITE_CLASS = "com.gd.platform.activity.GdFacebookAppInviteActivity";
    public static final String GD_AD_CLASS = "com.gd.sdk.ad.GDAD";

    //extra key
    public static final String GD_GAME_KEY = "YOUR_GAME_KEY";
    public static final String GD_INVITE_KEY = "YOUR_INVITE_KEY";

    /**
     * Reference layout size in pixels, a 9:16 portrait frame (1080 / 1920 = 0.5625).
     */
    public final static float designWidth = 1080.0f;
    public final static float designHeight = 1920.0f;

    /**
     * The window reference is square, 60 units narrower than designWidth.
     */
    public final static float designWindowWidth = 1020.0f;
    public final static float designWindowHeight = 1020.0f;

    public static final String GD_PLUGIN_NAME = "gdmini.apk";
    /**
     * Must stay equal to GD_PLUGIN_NAME without its ".apk" ending, since the two name the same
     * file.
     */
    public static final String GD_PLUGIN_NAMe_NO_SUFFIX = "gdmini";

    public static final String GD_MEDIA_NAME_H = "dynamic_logo_horizontal.mp4";
    public static final String GD_MEDIA_NAME_P = "dynamic_logo_portrait.mp4";
    /**
     * Logo names are not final, so they can be replaced at run time, unlike the media file names
     * above.
     */
    public static String GD_LOGO_PORTRAIT = "gd_logo_portrait";
    public static String GD_LOGO_LANDSCAPE = "gd_logo_landscape";

    //platform LOGO
    public static String FG_LOGO_PORTRAIT = "fg_logo_portrait";
    public static String FG_LOGO_LANDSCAPE = "fg_logo_landscape";
    public static String YL_LOGO_PORTRAIT = "yl_logo_portrait";
    public static String YL_LOGO_LANDSCAPE = "yl_logo_landscape";
    public static String OM_LOGO_PORTRAIT = "om_logo_portrait";
    public static String OM_LOGO_LANDSCAPE = "om_logo_landscape";
    public static String PG_LOGO_PORTRAIT = "pg_logo_portrait";
    public static String PG_LOGO_LANDSCAPE = "pg_logo_landscape";
    public static String MN_LOGO_PORTRAIT = "mn_logo_portrait";
    public static String MN_LOGO_LANDSCAPE = "mn_logo_landscape";
    public static String LU_LOGO_PORTRAIT = "lu_logo_portrait";
    public static String LU_LOGO_LANDSCAPE = "lu_logo_landscape";

    /**
     * Same class name as GD_INIT_CLASS below; they are separate fields, so changing one does not
     * change the other.
     */
    public static final String GD_ACTION_CLASS = "com.gd.platform.app.GDApp";

    //init func class
    public static final String GD_INIT_CLASS = "com.gd.platform.app.GDApp";

    public static final String GD_JSON_NAME = "google_services";

    /**
     * 501 and 101 are request or result codes, distinct from each other and from the network codes
     * below.
     */
    public static final int GD_ERR_LOG = 501;
    public static final int GD_PERMISSION_CHECK_VERSION_REQUEST_CODE = 101;
    /**
     * Network codes are compared by equality; their values do not follow declaration order (1xRTT
     * is 59, UMTS is 60) and skip numbers, so no range check over them holds.
     */
    public static final int EFUNFUN_TYPE_WIFI = 50;
    public static final int EFUNFUN_TYPE_MOBILE = 51;
    public static final int NETWORK_TYPE_GPRS = 52;

    public static final int NETWORK_TYPE_EDGE = 53;
    public static final int NETWORK_TYPE_CDMA = 54;
    public static final int NETWORK_TYPE_IDEN = 55;

    public static final int NETWORK_TYPE_UMTS = 60;
    public static final int NETWORK_TYPE_1xRTT = 59;
    /**
     * 99 lies outside the 50 to 71 span used by every other network code.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 99;
    public static final int NETWORK_TYPE_EVDO_0 = 61;
    public static final int NETWORK_TYPE_EVDO_A = 62;
    public static final int NETWORK_TYPE_EVDO_B = 63;
    public static final int NETWORK_TYPE_HSDPA = 64;
    public static final int NETWORK_TYPE_HSUPA = 65;
    public static final int NETWORK_TYPE_HSPA = 66;
    public static final int NETWORK_TYPE_HSPAP = 67;
    public static final int NETWORK_TYPE_LTE = 70;
    public static final int NETWORK_TYPE_EHRPD = 71;

    // support platform
    public static final String GD_PLATFROM_GOOGLE = "Google";
    /**
     * Ends in "?" so that a caller adds the message text straight after it.
     */
    public static final String LINE_SHARE_URL = "https://line.me/R/msg/text/?";
    /**
     * Key for the list of permissions passed between components.
     */
    public static final String GD_INTENT_PERMISSION = "permission_list";
}
