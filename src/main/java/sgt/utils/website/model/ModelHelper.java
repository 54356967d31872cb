/*
 * Static access to one cached IModel. getModel creates it lazily from GlobalModel using a context,
 * and the getters and setters read or write values by ModelKey on that instance. All methods other
 * than getModel, isModelReady and isLoggedIn dereference the cached field, so they throw
 * NullPointerException until getModel has run.
 */
package sgt.utils.website.model;

import android.content.Context;

public class ModelHelper {
    private static IModel mModel;

    public static IModel getModel(Context context) {
        if (mModel == null) {
            mModel = GlobalModel.getInstance(context);
        }
        return mModel;
    }

    /**
     * Calls reset on the same instance getModel created, so every holder of that model sees the
     * reset.
     */
    public static IModel getLoadedModel() {
        mModel.reset();
        return mModel;
    }

    /**
     * Becomes true once getModel has run and stays true, since nothing clears the field.
     */
    public static boolean isModelReady() {
        return (null != mModel);
    }

    /**
     * The app's session: the model that MyApp.initSdk loads. The screens before the member's login
     * need it too; the member's own login shows as a level above 0.
     */
    public static boolean isLoggedIn() {
        return isModelReady();
    }

    /**
     * Writes the id into the current model under ProfileSettings.memberId before loadUser switches
     * to that member.
     */
    public static void setModelIndex(int memberId) {
        setInt(GlobalModel.ProfileSettings.memberId, memberId);
        mModel.loadUser(memberId);
    }

    public static String getString(ModelKey memberName) {
        return mModel.getStringValue(memberName);
    }

    public static int getInt(ModelKey memberName) {
        return mModel.getIntValue(memberName);
    }

    public static long getLong(ModelKey memberName) {
        return mModel.getLongValue(memberName);
    }

    public static double getDouble(ModelKey memberName) {
        return mModel.getDoubleValue(memberName);
    }

    public static boolean getBoolean(ModelKey memberName) {
        return mModel.getBooleanValue(memberName);
    }

    public static void setString(ModelKey key, String value) {
        mModel.setStringValue(key, value);
    }

    public static void setInt(ModelKey key, int value) {
        mModel.setIntValue(key, value);
    }

    public static void setLong(ModelKey key, long value) {
        mModel.setLongValue(key, value);
    }

    public static void setDouble(ModelKey key, double value) {
        mModel.setDoubleValue(key, value);
    }

    public static void setBoolean(ModelKey key, boolean value) {
        mModel.setBooleanValue(key, value);
    }

    public static double getDefaultDouble() {
        return mModel.getDoubleValue(GlobalModel.ProfileSettings.mLuckyMoney);
    }

}
