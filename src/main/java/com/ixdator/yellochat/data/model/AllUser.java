/*
 * Contact record filled by Gson from JSON keys and passed between Android components as a
 * Parcelable. Only the five profile strings are parcelled; success and the nested data list stay
 * behind when an instance is parcelled.
 */
package com.ixdator.yellochat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllUser implements Parcelable{

    public String success;
    @SerializedName("first_name") public String first_name;
    @SerializedName("jid") public String jid;
    @SerializedName("phone") public String phone;
    @SerializedName("last_name") public String last_name;
    @SerializedName("email") public String email;
    public List<AllUser> data;

    public static final Parcelable.Creator<AllUser> CREATOR = new Parcelable.Creator<AllUser>() {
        public AllUser createFromParcel(Parcel in) {
            return new AllUser(in);
        }
        public AllUser[] newArray(int size) {
            return new AllUser[size];
        }
    };

    public AllUser(){}

    /**
     * The read order must match writeToParcel exactly (first_name, jid, phone, last_name, email),
     * or values land in the wrong fields.
     */
    protected AllUser(Parcel in) {
        first_name = in.readString();
        jid = in.readString();
        phone = in.readString();
        last_name = in.readString();
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order must be made in the Parcel constructor as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(first_name);
        dest.writeString(jid);
        dest.writeString(phone);
        dest.writeString(last_name);
        dest.writeString(email);
    }
}
