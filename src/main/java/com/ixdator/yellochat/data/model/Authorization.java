/*
 * Login response model filled by Gson, with credentials parcelled for passing between components.
 * The parcel carries jid, password, token and newuser in that order; success and the nested data
 * object are not written.
 */
package com.ixdator.yellochat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Authorization implements Parcelable{

    public String success;
    @SerializedName("jid") public String jid;
    @SerializedName("password") public String password;
    @SerializedName("token") public String token;
    @SerializedName("newuser") public int newuser;
    public Authorization data;

    public static final Parcelable.Creator<Authorization> CREATOR
            = new Parcelable.Creator<Authorization>() {
        public Authorization createFromParcel(Parcel in) {
            return new Authorization(in);
        }

        public Authorization[] newArray(int size) {
            return new Authorization[size];
        }
    };

    public Authorization(){

    }

    /**
     * The read order must mirror writeToParcel, with newuser read as an int after the three
     * strings.
     */
    protected Authorization(Parcel in) {
        jid = in.readString();
        password = in.readString();
        token = in.readString();
        newuser = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(password);
        dest.writeString(token);
        dest.writeInt(newuser);
    }
}
