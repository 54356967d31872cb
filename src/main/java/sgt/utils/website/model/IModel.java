/*
 * Declares a typed settings store: load one user's values, get and set string, int, long, double
 * or boolean settings by ModelKey, and reset everything to start values.
 */
package sgt.utils.website.model;

public interface IModel {
    void loadUser(int userId);

    String getStringValue(ModelKey key);
    int getIntValue(ModelKey key);
    long getLongValue(ModelKey key);
    double getDoubleValue(ModelKey key);
    boolean getBooleanValue(ModelKey key);

    void setStringValue(ModelKey key, String value);
    void setIntValue(ModelKey key, int value);
    void setLongValue(ModelKey key, long value);
    void setDoubleValue(ModelKey key, double value);
    void setBooleanValue(ModelKey key, boolean value);

    void reset();
}
