/*
 * Pairs a string name with an int id to address a value in the model, and lets the pair be passed
 * in a Parcel. writeToParcel writes the name, then the id, and the private Parcel constructor
 * reads them in the same order, so the two must change together.
 */
package sgt.utils.website.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelKey implements Parcelable {
    public final String name;
    public final int id;

    public ModelKey(String name, int id) {
        this.name = name;
        this.id = id;
    }

    private ModelKey(Parcel in) {
        this.name = in.readString();
        this.id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
    }

    public static final Parcelable.Creator<ModelKey> CREATOR = new Parcelable.Creator<ModelKey>() {

        @Override
        public ModelKey createFromParcel(Parcel source) {
            return new ModelKey(source);
        }

        @Override
        public ModelKey[] newArray(int size) {
            return new ModelKey[size];
        }
    };

}
