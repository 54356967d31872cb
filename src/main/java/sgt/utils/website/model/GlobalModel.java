/*
 * Keeps the app's settings in an in-memory map keyed by setting name, backed by the default
 * SharedPreferences for keys whose id is nonzero. Construction fills the map group by group,
 * reading persisted keys with a default and giving in-memory keys fixed start values; loadUser
 * then adds the per-user keys under a "userId." prefix. Getters read only the map and return a
 * fallback when a value is missing or of another type, while setters update the map and commit
 * persisted keys to preferences. Saving an XMPP connection key raises an obsolete flag, and the
 * preference-change listener reloads the XMPP group while that flag is set.
 */
package sgt.utils.website.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import sgt.utils.device.RemoteLogger;

/**
 * Instances come only from getInstance, which reuses the first one built; the constructor is
 * private and starts loading at once.
 */
public class GlobalModel implements IModel {
    ///////////////////////////////////////////////////////////////////////////
    // Instance
    ///////////////////////////////////////////////////////////////////////////
    private static int userId = 0;
    /**
     * Set by the first getInstance call and returned from then on, so a context passed to any
     * later call is ignored.
     */
    private static GlobalModel instance = null;

    /**
     * Default SharedPreferences for the context given at construction; every persisted read and
     * write goes through it.
     */
    private SharedPreferences preferences;
    private final Context context;
    /**
     * Current value of every setting, keyed by its plain name or, for per-user keys, by the
     * prefixed name; getters never fall through to preferences, so a value reaches callers only
     * after a load method or a setter has put it here.
     */
    private final Map<String, Object> values = new HashMap<>(256);
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; without a
     * strong reference it could be collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // Locks the outer instance, the same monitor the synchronized interface
                    // methods use, so a reload cannot interleave with a get, set or reset.
                    synchronized (GlobalModel.this) {
                        // Raises the obsolete flag when the changed key is one of the XMPP
                        // connection keys; other keys leave it as it was.
                        markXmppChanged(key);

                        // While the flag is true the XMPP group is re-read, and loadXmppSettings
                        // clears the flag, so repeated notifications after one change do not
                        // reload again.
                        if ((boolean)values.get(XmppSettings.settingObsoleted.name))
                            loadXmppSettings();
                    }
                }
            };

    ///////////////////////////////////////////////////////////////////////////
    // Global
    ///////////////////////////////////////////////////////////////////////////
    public static final String environmentUrls[][] = {
            { "Online", "https://www.portal.example"},
            { "RD1", "http://gameweb-rd.portal.example" },
            { "TEST", "http://www-old.portal.example/" },
            { "QC1", "http://www.qc1.portal.example" },
            { "QC2", "https://www.qc2.portal.example" },
            { "OTM", "https://www.portal-otm.example" },
            { "RTM", "https://www.rtm.portal.example" }
    };

    /**
     * Names whose saving marks the XMPP settings obsolete; markXmppChanged compares a saved key
     * with each entry's name by exact string equality.
     */
    private static final ModelKey xmppKeys[] = {
            XmppSettings.xmppHost,
            XmppSettings.xmppPort,
            XmppSettings.xmppResource,
            XmppSettings.xmppAccount,
            XmppSettings.xmppPassword,
            XmppSettings.securityMode,
            XmppSettings.useCompression,
            XmppSettings.officialService,
            XmppSettings.userService,
    };

    /**
     * The listener is registered before loadAll runs, so a preference change during loading
     * already reaches it.
     */
    private GlobalModel(final Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        // A load failure is only logged: groups loaded before the throw stay in the map, and keys
        // never loaded make getters return their fallback values.
        try {
            loadAll();
        } catch (Exception e) {
            RemoteLogger.error("load model fail: " + e.getMessage());
        }
    }

    /**
     * Lazy creation with no lock, building the model and loading everything on first use.
     */
    static GlobalModel getInstance(final Context context) {
        if (instance == null) instance = new GlobalModel(context);

        return instance;
    }

    /**
     * Each group method overwrites only its own keys; the per-user prefixed keys are not part of
     * this and come only from loadUser.
     */
    private void loadAll() {
        loadXmppSettings();
        loadProfileSettings();
        loadInvoiceSettings();
        loadVirtualTreasureSettings();
        loadWebsiteSettings();
        loadAutoPlaySettings();
        loadCacheSettings();
        loadProcessSettings();
    }

    /**
     * Example: saving "xmpp.port" sets the flag to true, while "profile.nickname" leaves it alone;
     * nothing here sets it back to false, only loadXmppSettings does.
     */
    private void markXmppChanged(final String key) {
        for (ModelKey modelKey: xmppKeys) {
            if (key.equals(modelKey.name)) {
                values.put(XmppSettings.settingObsoleted.name, true);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Local and Global
    ///////////////////////////////////////////////////////////////////////////
    private String getString(final String key, final String defaultValue) {
        // Reads the stored value; if the slot holds another type, the default is written over it
        // so the next read succeeds.
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            RemoteLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            // Overwriting goes through saveSetting, so a mistyped XMPP key also raises the
            // obsolete flag.
            saveSetting(key, defaultValue);

            return defaultValue;
        }
    }

    private int getInt(final String key, final int defaultValue) {
        try {
            // Example: if "xmpp.port" holds a String, getInt throws ClassCastException, 0 is
            // committed under that key and returned, and the flag is raised.
            return preferences.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            RemoteLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defaultValue);

            return defaultValue;
        }
    }

    private long getLong(final String key, final long defaultValue) {
        try {
            return preferences.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            RemoteLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defaultValue);

            return defaultValue;
        }
    }

    private double getDouble(final String key, final double defaultValue) {
        try {
            // Doubles live in a long slot as their raw bit pattern (see the double saveSetting),
            // so the stored long is turned back into the same double value; for example a saved
            // 1.5 reads back as exactly 1.5.
            return Double.longBitsToDouble(preferences.getLong(key, 0));
        } catch (ClassCastException e) {
            RemoteLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defaultValue);

            return defaultValue;
        }
    }

    private boolean getBoolean(final String key, final boolean defaultValue) {
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            RemoteLogger.error("Failed to retrieve setting " + key + ": " + e.getMessage());
            saveSetting(key, defaultValue);

            return defaultValue;
        }
    }

    /**
     * A fresh editor per call; each saveSetting puts one value and commits it on its own.
     */
    private SharedPreferences.Editor getEditor() { return preferences.edit(); }

    private void saveSetting(final String key, final String value) {
        // commit writes synchronously before returning, and only then is the key checked against
        // the XMPP keys.
        getEditor().putString(key, value).commit();
        markXmppChanged(key);
    }

    private void saveSetting(final String key, final int value) {
        getEditor().putInt(key, value).commit();
        markXmppChanged(key);
    }

    private void saveSetting(final String key, final long value) {
        getEditor().putLong(key, value).commit();
        markXmppChanged(key);
    }

    private void saveSetting(final String key, final double value) {
        SharedPreferences.Editor edit = getEditor();
        // Stores the exact bit pattern of the double, which getDouble reverses, since preferences
        // have no double type.
        edit.putLong(key, Double.doubleToRawLongBits(value)).commit();

        markXmppChanged(key);
    }

    private void saveSetting(final String key, final boolean value) {
        getEditor().putBoolean(key, value).commit();
        markXmppChanged(key);
    }

    /**
     * Example: with userId 7, "cache.unread_message" becomes "7.cache.unread_message"; before any
     * loadUser the prefix is "0.".
     */
    private String prefixKey(final String key) {
        return userId + "." + key;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interface implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public synchronized void loadUser(final int userId) {
        // Must be set before the reads below, because prefixKey reads this static field; entries
        // cached under a previous user's prefix stay in the map.
        this.userId = userId;

        // Every id-2 key declared in this class is loaded here with its default, which is how
        // getters for those keys find a value under the prefixed name.
        values.put(prefixKey(XmppSettings.xmppAccount.name),
                getString(prefixKey(XmppSettings.xmppAccount.name), ""));

        values.put(prefixKey(XmppSettings.xmppPassword.name),
                getString(prefixKey(XmppSettings.xmppPassword.name), ""));

        values.put(prefixKey(ProfileSettings.gameList.name),
                getString(prefixKey(ProfileSettings.gameList.name), ""));

        values.put(prefixKey(ProfileSettings.phoneLock.name),
                getBoolean(prefixKey(ProfileSettings.phoneLock.name), false));

        values.put(prefixKey(CacheSettings.unreadMessage.name),
                getInt(prefixKey(CacheSettings.unreadMessage.name), 0));

        values.put(prefixKey(CacheSettings.receiveNotification.name),
                getBoolean(prefixKey(CacheSettings.receiveNotification.name), true));

        values.put(prefixKey(CacheSettings.notificationRinging.name),
                getBoolean(prefixKey(CacheSettings.notificationRinging.name), true));

        values.put(prefixKey(CacheSettings.notificationVibrate.name),
                getBoolean(prefixKey(CacheSettings.notificationVibrate.name), true));

        values.put(prefixKey(CacheSettings.notificationAudio.name),
                getInt(prefixKey(CacheSettings.notificationAudio.name), 0));

        values.put(prefixKey(CacheSettings.chatFontSizeIndex.name),
                getInt(prefixKey(CacheSettings.chatFontSizeIndex.name), 1));

        values.put(prefixKey(CacheSettings.chatBackgroundPath.name),
                getString(prefixKey(CacheSettings.chatBackgroundPath.name), ""));

        values.put(prefixKey(CacheSettings.autoModeHint.name),
                getBoolean(prefixKey(CacheSettings.autoModeHint.name), true));

        // Stored as a long, so it must be read with getLongValue; getIntValue on it would hit the
        // cast failure and return -1.
        values.put(prefixKey(CacheSettings.paymentEnable.name),
                getLong(prefixKey(CacheSettings.paymentEnable.name), 0));

        // Default -1 for both bank numbers, while the matching account strings default to empty.
        values.put(prefixKey(CacheSettings.depositBankNumber.name),
                getInt(prefixKey(CacheSettings.depositBankNumber.name), -1));

        values.put(prefixKey(CacheSettings.depositBankAccount.name),
                getString(prefixKey(CacheSettings.depositBankAccount.name), ""));

        values.put(prefixKey(CacheSettings.withdrawBankNumber.name),
                getInt(prefixKey(CacheSettings.withdrawBankNumber.name), -1));

        values.put(prefixKey(CacheSettings.withdrawBankAccount.name),
                getString(prefixKey(CacheSettings.withdrawBankAccount.name), ""));

        // Write the loaded notification settings back under the user's prefixed keys
        saveSetting(prefixKey(CacheSettings.receiveNotification.name),
                getBooleanValue(CacheSettings.receiveNotification));
        saveSetting(prefixKey(CacheSettings.notificationRinging.name),
                getBooleanValue(CacheSettings.notificationRinging));
        saveSetting(prefixKey(CacheSettings.notificationVibrate.name),
                getBooleanValue(CacheSettings.notificationVibrate));
        // getIntValue resolves the id-2 key to the same prefixed name just loaded, so for a user
        // with nothing stored this commits the default 0.
        saveSetting(prefixKey(CacheSettings.notificationAudio.name),
                getIntValue(CacheSettings.notificationAudio));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interface implementation
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public synchronized String getStringValue(final ModelKey key) {
        try {
            String name;
            // id 2 marks a per-user key, read from the map under the current user's prefix; any
            // other id uses the plain name.
            if (key.id == 2) name = prefixKey(key.name);
            else name = key.name;

            // A missing key or a stored null returns null without an exception; only a value of
            // another type ends in the catch.
            return (String)values.get(name);
        } catch (Exception e) {
            RemoteLogger.warn("get string value from key \"" + key.name + "\" fail.");
            return null;
        }
    }

    @Override
    public synchronized int getIntValue(final ModelKey key)  {
        try {
            String name;
            if (key.id == 2) name = prefixKey(key.name);
            else name = key.name;

            // Unboxing fails on a missing entry or null (NullPointerException) and on another type
            // (ClassCastException); both are caught and give -1.
            return (Integer)values.get(name);
        } catch (Exception e) {
            RemoteLogger.warn("get integer value from key \"" + key.name + "\" fail.");
            return -1;
        }
    }

    @Override
    public synchronized long getLongValue(ModelKey key) {
        try {
            String name;
            if (key.id == 2) name = prefixKey(key.name);
            else name = key.name;

            // Example: profile.web_login_event_flag is loaded as 0L and returns 0 here, while
            // reading it with getIntValue would return -1.
            return (Long)values.get(name);
        } catch (Exception e) {
            RemoteLogger.warn("get long value from key \"" + key.name + "\" fail.");
            return -1;
        }
    }

    @Override
    public synchronized double getDoubleValue(ModelKey key) {
        try {
            String name;
            if (key.id == 2) name = prefixKey(key.name);
            else name = key.name;

            // Only values put as Double cast here; profile points are loaded as 0.0 for that
            // reason.
            return (Double)values.get(name);
        } catch (Exception e) {
            RemoteLogger.warn("get long value from key \"" + key.name + "\" fail.");
            return 0.0;
        }
    }

    @Override
    public synchronized boolean getBooleanValue(final ModelKey key) {
        try {
            String name;
            if (key.id == 2) name = prefixKey(key.name);
            else name = key.name;

            // A missing boolean reads as false, the same as a stored false, so callers cannot tell
            // them apart.
            return (Boolean)values.get(name);
        } catch (Exception e) {
            RemoteLogger.warn("get boolean value from key \"" + key.name + "\" fail.");
            return false;
        }
    }

    @Override
    public synchronized void setStringValue(final ModelKey key, final String value) {
        String name;
        if (key.id == 2) name = prefixKey(key.name);
        else name = key.name;

        // The map is updated first, so getters see the new value even for keys that are never
        // persisted.
        values.put(name, value);
        // id 0 keys stay in memory only and return to their start values on reset; id 1 and id 2
        // keys are committed under the same name used in the map.
        if (key.id != 0) saveSetting(name, value);
    }

    @Override
    public synchronized void setIntValue(final ModelKey key, final int value) {
        String name;
        if (key.id == 2) name = prefixKey(key.name);
        else name = key.name;

        values.put(name, value);
        // Example: setIntValue(XmppSettings.xmppPort, 5222) stores 5222 in the map, commits it
        // under "xmpp.port" and raises the obsolete flag.
        if (key.id != 0) saveSetting(name, value);
    }

    @Override
    public synchronized void setLongValue(final ModelKey key, final long value) {
        String name;
        if (key.id == 2) name = prefixKey(key.name);
        else name = key.name;

        values.put(name, value);
        if (key.id != 0) saveSetting(name, value);
    }

    @Override
    public synchronized void setDoubleValue(final ModelKey key, final double value) {
        String name;
        if (key.id == 2) name = prefixKey(key.name);
        else name = key.name;

        values.put(name, value);
        // Persisted through the bit-pattern form, while the map keeps the Double itself for
        // getDoubleValue.
        if (key.id != 0) saveSetting(name, value);
    }

    @Override
    public synchronized void setBooleanValue(final ModelKey key, final boolean value) {
        String name;
        if (key.id == 2) name = prefixKey(key.name);
        else name = key.name;

        values.put(name, value);
        if (key.id != 0) saveSetting(name, value);
    }

    @Override
    public synchronized void reset() {
        // Clearing also drops the per-user prefixed entries, and loadAll does not restore them, so
        // loadUser has to run again before per-user keys read anything but their fallbacks.
        values.clear();
        loadAll();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Xmpp
    ///////////////////////////////////////////////////////////////////////////
    public interface XmppSettings {
        /**
         * A key's id picks its storage: 0 lives only in the map, 1 is persisted under its plain
         * name, 2 is persisted per user under the "userId." prefix. This flag is id 0, so it is
         * never written to preferences.
         */
        ModelKey settingObsoleted = new ModelKey("xmpp.setting_obsoleted", 0);
        ModelKey nodeHost = new ModelKey("xmpp.node_host", 1);

        ModelKey xmppHost = new ModelKey("xmpp.host", 1);
        ModelKey xmppPort = new ModelKey("xmpp.port", 1);
        ModelKey xmppResource = new ModelKey("xmpp.resource", 0);
        ModelKey xmppAccount = new ModelKey("xmpp.account", 2);
        ModelKey xmppPassword = new ModelKey("xmpp.password", 2);

        ModelKey securityMode = new ModelKey("xmpp.security_mode", 0);
        ModelKey useCompression = new ModelKey("xmpp.use_compression", 0);
        ModelKey officialService = new ModelKey("xmpp.official_service", 1);
        ModelKey userService = new ModelKey("xmpp.user_service", 1);
        ModelKey publicJid = new ModelKey("xmpp.public_jid", 0);

        ModelKey systemJid = new ModelKey("xmpp.system_jid", 1);
        ModelKey csNameTag = new ModelKey("xmpp.cs_name_tag", 1);
        ModelKey csJid = new ModelKey("xmpp.cs_jid", 1);
    }

    private void loadXmppSettings() {
        // Cleared first, so a reload triggered by the listener ends with the flag false.
        values.put(XmppSettings.settingObsoleted.name, false);
        values.put(XmppSettings.xmppHost.name, getString(XmppSettings.xmppHost.name, "default.host"));
        values.put(XmppSettings.xmppPort.name, getInt(XmppSettings.xmppPort.name, 0));
        // Resource, security mode and compression are fixed values set on every load, not read
        // from preferences.
        values.put(XmppSettings.xmppResource.name, "Android");

        values.put(XmppSettings.securityMode.name, 3);
        values.put(XmppSettings.useCompression.name, false);
        values.put(XmppSettings.officialService.name, getString(XmppSettings.officialService.name, "conference.default.host"));
        values.put(XmppSettings.userService.name, getString(XmppSettings.userService.name, "conference.default.host"));
        values.put(XmppSettings.publicJid.name, getString(XmppSettings.publicJid.name, ""));

        values.put(XmppSettings.systemJid.name, getString(XmppSettings.systemJid.name, ""));
        values.put(XmppSettings.csNameTag.name, getString(XmppSettings.csNameTag.name, ""));
    }

    ///////////////////////////////////////////////////////////////////////////
    // User Profile
    ///////////////////////////////////////////////////////////////////////////
    public interface ProfileSettings {
         /**
          * id 1 keys in this group keep a single stored value shared by all users.
          */
         ModelKey loginSource = new ModelKey("profile.login_source", 1);
         ModelKey account = new ModelKey("profile.account", 1);
         ModelKey memberId = new ModelKey("profile.member_id", 1);
         ModelKey nickname = new ModelKey("profile.nickname", 1);
         ModelKey level = new ModelKey("profile.level", 0);

         ModelKey vipLevel = new ModelKey("profile.vip_level", 0);
         ModelKey memberKind = new ModelKey("profile.member_kind", 0);
         ModelKey avatarUri = new ModelKey("profile.avatar_uri", 1);
         ModelKey appraisal = new ModelKey("profile.appraisal", 0);
         ModelKey voiceRevoke = new ModelKey("profile.voice_revoke", 0);

         ModelKey birthday = new ModelKey("profile.birthday", 0);
         ModelKey webLoginEventFlag = new ModelKey("profile.web_login_event_flag", 0);
         ModelKey memberAttribute = new ModelKey("profile.member_attribute", 0);
         ModelKey giftCount = new ModelKey("profile.gift_count", 0);
         ModelKey authMobile = new ModelKey("profile.auth_mobile", 0);

         ModelKey profilePoint = new ModelKey("profile.point", 0);
         ModelKey uPoint = new ModelKey("profile.u_point", 0);
         ModelKey rLuckyMoney = new ModelKey("profile.r_lucky_money", 0);
         ModelKey eLuckyMoney = new ModelKey("profile.e_lucky_money", 0);
         ModelKey mLuckyMoney = new ModelKey("profile.m_lucky_money", 0);

         ModelKey profileAddress = new ModelKey("profile.address", 0);
         ModelKey profilePostalCode = new ModelKey("profile.postal_code", 0);

         /**
          * Per-user, loaded by loadUser rather than loadProfileSettings.
          */
         ModelKey gameList = new ModelKey("profile.game_list", 2);
          
         ModelKey identity = new ModelKey("profile.identity", 0);

         ModelKey phoneLock = new ModelKey("pfofile.phone_lock", 2);
    }

    /**
     * Persisted keys are read with a default; id 0 keys get fixed start values each time, and the
     * boxed type chosen here decides which getter can read them.
     */
    private void loadProfileSettings() {
        values.put(ProfileSettings.loginSource.name, getInt(ProfileSettings.loginSource.name, 0));
        values.put(ProfileSettings.account.name, getString(ProfileSettings.account.name, ""));
        values.put(ProfileSettings.memberId.name, getInt(ProfileSettings.memberId.name, 0));
        values.put(ProfileSettings.nickname.name, getString(ProfileSettings.nickname.name, "default"));
        // -1 is the start value for level, VIP level and member kind until a setter replaces it.
        values.put(ProfileSettings.level.name, -1);

        values.put(ProfileSettings.vipLevel.name, -1);
        values.put(ProfileSettings.memberKind.name, -1);
        values.put(ProfileSettings.avatarUri.name, getString(ProfileSettings.avatarUri.name, ""));
        values.put(ProfileSettings.appraisal.name, 0);
        values.put(ProfileSettings.voiceRevoke.name, 0);

        values.put(ProfileSettings.birthday.name, "1970/01/01");
        // Put as long values (0L), so they have to be read with getLongValue.
        values.put(ProfileSettings.webLoginEventFlag.name, 0L);
        values.put(ProfileSettings.memberAttribute.name, 0L);
        values.put(ProfileSettings.giftCount.name, 0);
        values.put(ProfileSettings.authMobile.name, "");

        // Put as doubles, so getDoubleValue reads them and the int and long getters return -1.
        values.put(ProfileSettings.profilePoint.name, 0.0);
        values.put(ProfileSettings.uPoint.name, 0.0);
        values.put(ProfileSettings.rLuckyMoney.name, 0.0);
        values.put(ProfileSettings.eLuckyMoney.name, 0.0);
        values.put(ProfileSettings.mLuckyMoney.name, 0.0);

        values.put(ProfileSettings.profileAddress.name, "預設地址");
        values.put(ProfileSettings.profilePostalCode.name, "000");

        // Four spaces mean no ID number is set, as the account settings screens read it.
        values.put(ProfileSettings.identity.name, "    ");
    }

    ///////////////////////////////////////////////////////////////////////////
    // Invoice
    ///////////////////////////////////////////////////////////////////////////
    public interface InvoiceSettings {
         ModelKey invoiceType = new ModelKey("invoice.type", 0);
         ModelKey invoiceRecipient = new ModelKey("invoice.recipient", 0);
         ModelKey invoiceEmail = new ModelKey("invoice.email", 0);
         ModelKey invoicePhone = new ModelKey("invoice.phone", 0);
         ModelKey invoiceAddress = new ModelKey("invoice.address", 0);
         ModelKey invoicePostalCode = new ModelKey("invoice.postal_code", 0);
    }

    /**
     * Every invoice key is id 0, so these values are rebuilt on each load and setters never
     * persist them.
     */
    private void loadInvoiceSettings() {
        values.put(InvoiceSettings.invoiceType.name, 0);
        values.put(InvoiceSettings.invoiceRecipient.name, "預設");
        values.put(InvoiceSettings.invoiceEmail.name, "default@mail");
        values.put(InvoiceSettings.invoicePhone.name, "0987654321");
        values.put(InvoiceSettings.invoiceAddress.name, "預設地址");
        values.put(InvoiceSettings.invoicePostalCode.name, "000");
    }

    ///////////////////////////////////////////////////////////////////////////
    // Virtual Treasure
    ///////////////////////////////////////////////////////////////////////////
    public interface VirtualTreasureSettings {
         ModelKey typeInfos = new ModelKey("virtual_treasure.type_infos", 0);
         ModelKey titleInfos = new ModelKey("virtual_treasure.title_infos", 0);
         ModelKey treasureInfos = new ModelKey("virtual_treasure.treasure_infos", 0);
         ModelKey voiceCardCount = new ModelKey("virtual_treasure.voice_card_count", 0);
    }

    private void loadVirtualTreasureSettings() {
        // Starts as null; getStringValue on such a key returns null and the numeric and boolean
        // getters return their fallbacks.
        values.put(VirtualTreasureSettings.typeInfos.name, null);
        values.put(VirtualTreasureSettings.titleInfos.name, null);
        values.put(VirtualTreasureSettings.treasureInfos.name, null);
        values.put(VirtualTreasureSettings.voiceCardCount.name, 0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Website
    ///////////////////////////////////////////////////////////////////////////
    public interface Website {
        ModelKey TIME_STAMP = new ModelKey("website.time_stamp", 0);
        ModelKey timeDifference = new ModelKey("website.time_difference", 0);
        ModelKey dateCode = new ModelKey("website.date_code", 1);
        ModelKey urls = new ModelKey("website.urls", 1);
        ModelKey version = new ModelKey("website.version", 1);

        ModelKey productName = new ModelKey("website.product_name", 1);
    }

    private void loadWebsiteSettings() {
        // Null until set, so getLongValue on the time stamp returns -1 before the first
        // setLongValue.
        values.put(Website.TIME_STAMP.name, null);
        values.put(Website.timeDifference.name, null);
        values.put(Website.dateCode.name, getString(Website.dateCode.name, null));
        values.put(Website.urls.name, getString(Website.urls.name, null));
        // Stored and defaulted as a String, so it is read with getStringValue.
        values.put(Website.version.name, getString(Website.version.name, "2"));

        values.put(Website.productName.name, getString(Website.productName.name, "apk"));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Auto Play
    ///////////////////////////////////////////////////////////////////////////
    public interface AutoPlaySettings {
        ModelKey autoPlayMode = new ModelKey("autoplay.auto_play_mode", 0);
        ModelKey autoPlayInfo = new ModelKey("autoplay.info", 0);
        ModelKey autoPlayScore = new ModelKey("autoplay.score", 0);
        ModelKey autoPlayFacaijin = new ModelKey("autoplay.facaijin", 0);
        ModelKey autoPlayPoint = new ModelKey("autoplay.point", 0);
    }

    private void loadAutoPlaySettings() {
        // Only the mode starts with a value (false); the other auto-play entries start as null.
        values.put(AutoPlaySettings.autoPlayMode.name, false);
        values.put(AutoPlaySettings.autoPlayInfo.name, null);
        values.put(AutoPlaySettings.autoPlayScore.name, null);
        values.put(AutoPlaySettings.autoPlayFacaijin.name, null);
        values.put(AutoPlaySettings.autoPlayPoint.name, null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Process
    ///////////////////////////////////////////////////////////////////////////
    public interface ProcessSettings {
        ModelKey use64BitNativeLib = new ModelKey("process.use.64bitNativeLib", 1);
    }

    private void loadProcessSettings() {
        // Persisted boolean with default false.
        values.put(ProcessSettings.use64BitNativeLib.name,
                getBoolean(ProcessSettings.use64BitNativeLib.name, false));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Cache
    ///////////////////////////////////////////////////////////////////////////
    public interface CacheSettings {
         ModelKey resourceLanguage = new ModelKey("cache.resource_language", 1);
         ModelKey startOnBoot = new ModelKey("cache.start_on_boot", 0);
         ModelKey cacheCode = new ModelKey("cache.code", 1);
         /**
          * Per-user cache keys; loadUser fills them and loadCacheSettings does not.
          */
         ModelKey unreadMessage = new ModelKey("cache.unread_message", 2);
         ModelKey receiveNotification = new ModelKey("cache.receive_notification", 2);

         ModelKey notificationRinging = new ModelKey("cache.notification_ringing", 2);
         ModelKey notificationVibrate = new ModelKey("cache.notification_vibrate", 2);
         ModelKey notificationAudio = new ModelKey("cache.notification_audio", 2);
         ModelKey chatFontSizeIndex = new ModelKey("cache.chat_font_size_index", 2);
         ModelKey chatBackgroundPath = new ModelKey("cache.chat_background_path", 2);

         ModelKey chatBackgroundChange = new ModelKey("cache.chat_background_change", 0);
         ModelKey precreatedRoomList = new ModelKey("cache.precreated_room_list", 0);
         ModelKey autoModeHint = new ModelKey("cache.auto_mode_hint", 2);
         ModelKey paymentEnable = new ModelKey("cache.payment_enable", 2);
         ModelKey memberGameStatus = new ModelKey("cache.member_game_status", 0);

         ModelKey showFacaijin = new ModelKey("cache.show_facaijin", 0);
         ModelKey networkState = new ModelKey("cache.network_state", 0);
         ModelKey publicRoomName = new ModelKey("cache.public_room_name", 0);
         ModelKey depositBankNumber = new ModelKey("cache.deposit_bank_number", 2);
         ModelKey depositBankAccount = new ModelKey("cache.deposit_bank_account", 2);

         ModelKey withdrawBankNumber = new ModelKey("cache.withdraw_bank_number", 2);
         ModelKey withdrawBankAccount = new ModelKey("cache.withdraw_bank_account", 2);
         ModelKey firstOrderQualification = new ModelKey("cache.first_order_qualification", 0);
         ModelKey shieldedWordList = new ModelKey("cache.shielded_word_list", 1);
         ModelKey environmentDomain = new ModelKey("cache.environment_domain", 1);
    }

    /**
     * Loads the id 0 and id 1 cache keys only; persisted ones are read with defaults, the rest get
     * fixed start values.
     */
    private void loadCacheSettings() {
        values.put(CacheSettings.resourceLanguage.name, getString(CacheSettings.resourceLanguage.name, ""));
        values.put(CacheSettings.startOnBoot.name, true);
        values.put(CacheSettings.cacheCode.name, getString(CacheSettings.cacheCode.name, ""));
        values.put(CacheSettings.chatBackgroundChange.name, true);
        values.put(CacheSettings.precreatedRoomList.name, "");

        values.put(CacheSettings.memberGameStatus.name, 0);
        values.put(CacheSettings.showFacaijin.name, false);
        values.put(CacheSettings.networkState.name, 0);
        values.put(CacheSettings.publicRoomName.name, "");

       values.put(CacheSettings.firstOrderQualification.name, false);
       values.put(CacheSettings.shieldedWordList.name, getString(CacheSettings.shieldedWordList.name, ""));
       // Stored as an int with default 0, so callers read it with getIntValue.
       values.put(CacheSettings.environmentDomain.name, getInt(CacheSettings.environmentDomain.name, 0));
    }
}
