/*
 * Roster entry holding a user id, nickname, status text, status mode and avatar, passed between
 * components as a Parcelable. Both parcel methods handle the five strings in one fixed order.
 */
package com.ixdator.yellochat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RosterFriendList implements Parcelable{

    public String user;
    public String nickName;
    public String status;
    public String statusMode;
    public String avatar;


    public static final Creator<RosterFriendList> CREATOR = new Creator<RosterFriendList>() {
        @Override
        public RosterFriendList createFromParcel(Parcel in) {
            return new RosterFriendList(in);
        }

        @Override
        public RosterFriendList[] newArray(int size) {
            return new RosterFriendList[size];
        }
    };

    public RosterFriendList(){

    }

    /**
     * Reads user, nickName, status, statusMode and avatar in the order writeToParcel writes them.
     */
    protected RosterFriendList(Parcel in) {
        user = in.readString();
        nickName = in.readString();
        status = in.readString();
        statusMode = in.readString();
        avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor, or the fields swap values on reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(user);
        dest.writeString(nickName);
        dest.writeString(status);
        dest.writeString(statusMode);
        dest.writeString(avatar);
    }
}
