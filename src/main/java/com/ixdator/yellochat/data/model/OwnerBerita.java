/*
 * Stream owner details mapped from the userid, name and avatar JSON keys and parcelled in that
 * same order. The only constructor takes a Parcel, so any other code that creates it must supply
 * one.
 */
package com.ixdator.yellochat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OwnerBerita implements Parcelable{

    @SerializedName("userid") public String owner_userid;
    @SerializedName("name") public String owner_name;
    @SerializedName("avatar") public String owner_avatar;

    public static Creator<OwnerBerita> CREATOR = new Creator<OwnerBerita>() {
        @Override
        public OwnerBerita createFromParcel(Parcel source) {
            return new OwnerBerita(source);
        }

        @Override
        public OwnerBerita[] newArray(int size) {
            return new OwnerBerita[size];
        }
    };

    /**
     * The read order must match writeToParcel: owner_userid, owner_name, owner_avatar.
     */
    public OwnerBerita(Parcel parcel){
        owner_userid = parcel.readString();
        owner_name = parcel.readString();
        owner_avatar = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order must also be made in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(owner_userid);
        parcel.writeString(owner_name);
        parcel.writeString(owner_avatar);
    }

}
