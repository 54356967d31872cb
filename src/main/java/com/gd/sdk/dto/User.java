/*
 * Holds a logged-in account's identifiers, tokens and display name, and passes them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * eleven fields in the same order, and the platform uses CREATOR to rebuild instances from a
 * Parcel.
 */
package com.gd.sdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only would shift every later value into the wrong field. Strings written
     * as null come back as null.
     */
    protected User(Parcel in) {
        userId = in.readString();
        token = in.readString();
        sessionId = in.readString();
        loginType = in.readInt();
        fbUserID = in.readString();
        lineUserID = in.readString();
        googleUserID = in.readString();
        twitterUserID = in.readString();
        appleUserID = in.readString();
        yes777Token = in.readString();
        showname = in.readString();
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public int getLoginType() {
        return loginType;

    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFbUserID() {
        return fbUserID;
    }

    public void setFbUserID(String fbUserID) {
        this.fbUserID = fbUserID;
    }

    public String getLineUserID() {
        return lineUserID;
    }

    public void setLineUserID(String lineUserID) {
        this.lineUserID = lineUserID;
    }

    public String getGoogleUserID() {
        return googleUserID;
    }

    public void setGoogleUserID(String googleUserID) {
        this.googleUserID = googleUserID;
    }

    public String getTwitterUserID() {
        return twitterUserID;
    }

    public void setTwitterUserID(String twitterUserID) {
        this.twitterUserID = twitterUserID;
    }

    public String getAppleUserID() {
        return appleUserID;
    }

    public void setAppleUserID(String appleUserID) {
        this.appleUserID = appleUserID;
    }

    public String getYes777Token() {
        return yes777Token;
    }

    public void setYes777Token(String yes777Token) {
        this.yes777Token = yes777Token;
    }

    private String userId;
    private String token;

    private String sessionId;
    /**
     * A plain int, so a User built with the no-arg constructor reports 0 until setLoginType is
     * called; the code gives no meaning to particular values.
     */
    private int loginType;
    private String fbUserID;
    private String lineUserID;
    private String googleUserID;
    private String twitterUserID;
    private String appleUserID;
    private String yes777Token;
    private String showname;

    /**
     * Android looks up this public static field by name to unmarshal a User; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Leaves every String field null and loginType 0; the setters fill the fields afterwards.
     */
    public User() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here defines the layout that User(Parcel) reads back; loginType is the only
        // int, fourth in sequence.
        parcel.writeString(userId);
        parcel.writeString(token);
        parcel.writeString(sessionId);
        parcel.writeInt(loginType);
        parcel.writeString(fbUserID);
        parcel.writeString(lineUserID);
        parcel.writeString(googleUserID);
        parcel.writeString(twitterUserID);
        parcel.writeString(appleUserID);
        parcel.writeString(yes777Token);
        parcel.writeString(showname);
    }

    @Override
    public String toString() {
        // Lists showname before yes777Token, the reverse of the parcel order, so this string is no
        // guide to the parcel layout.
        return "User{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", loginType=" + loginType +
                ", fbUserID='" + fbUserID + '\'' +
                ", lineUserID='" + lineUserID + '\'' +
                ", googleUserID='" + googleUserID + '\'' +
                ", twitterUserID='" + twitterUserID + '\'' +
                ", appleUserID='" + appleUserID + '\'' +
                ", showname='" + showname + '\'' +
                ", yes777Token='" + yes777Token + '\'' +
                '}';
    }
}
