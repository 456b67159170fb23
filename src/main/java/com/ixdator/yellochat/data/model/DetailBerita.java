/*
 * Stream detail model filled by Gson from JSON, with most fields parcelled for passing between
 * components. writeToParcel and the Parcel constructor move seventeen values in the same fixed
 * order, so the two methods must be edited together. The fields name, err, dt and s are not
 * parcelled, so they come back null after a parcel round trip.
 */
package com.ixdator.yellochat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DetailBerita implements Parcelable{

    public DetailBerita err;
    /**
     * Boxed Long, so a JSON object without streamid leaves it null.
     */
    @SerializedName("streamid") public Long streamid;
    @SerializedName("name") public String name;
    @SerializedName("topic") public String topic;
    @SerializedName("avatar") public String avatar;
    @SerializedName("createdate") public String createdate;
    @SerializedName("membercnt") public String membercnt;
    @SerializedName("category_name") public String category_name;
    @SerializedName("category_id") public String category_id;
    @SerializedName("post_count") public String post_count;
    @SerializedName("view_count") public String view_count;
    @SerializedName("like_count") public String like_count;
    @SerializedName("roomdesc") public String roomdesc;
    @SerializedName("ismember") public String ismember;
    /**
     * JSON key id maps here, not to a field named id.
     */
    @SerializedName("id") public Long idBerita;
    @SerializedName("userid") public String userid;
    @SerializedName("is_liking") public String is_liking;
    @SerializedName("sys_message") public String sys_message;
    @SerializedName("global") public String errGlobal;

    public DetailBerita dt;
    public String s;

    public static Parcelable.Creator<DetailBerita> CREATOR = new Parcelable.Creator<DetailBerita>() {
        @Override
        public DetailBerita createFromParcel(Parcel source) {
            return new DetailBerita(source);
        }

        @Override
        public DetailBerita[] newArray(int size) {
            return new DetailBerita[size];
        }
    };

    public DetailBerita(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * streamid and idBerita are unboxed by writeLong, so both must be non-null before this is
     * called, or it throws NullPointerException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(streamid);
        dest.writeString(topic);
        dest.writeString(avatar);
        dest.writeString(createdate);
        dest.writeString(membercnt);
        dest.writeString(category_name);
        dest.writeString(category_id);
        dest.writeString(post_count);
        dest.writeString(view_count);
        dest.writeString(like_count);
        dest.writeString(roomdesc);
        dest.writeString(ismember);
        dest.writeLong(idBerita);
        dest.writeString(userid);
        dest.writeString(is_liking);
        dest.writeString(sys_message);
        dest.writeString(errGlobal);
    }
    /**
     * Reads in the same order writeToParcel writes: streamid as a long, fourteen strings, idBerita
     * as a long, then three more strings. Changing one method without the other shifts values into
     * the wrong fields.
     */
    public DetailBerita(Parcel parcel){
        streamid = parcel.readLong();
        topic = parcel.readString();
        avatar = parcel.readString();
        createdate = parcel.readString();
        membercnt = parcel.readString();
        category_name = parcel.readString();
        category_id = parcel.readString();
        post_count = parcel.readString();
        view_count = parcel.readString();
        like_count =parcel.readString();
        roomdesc = parcel.readString();
        ismember = parcel.readString();
        idBerita = parcel.readLong();
        userid = parcel.readString();
        is_liking = parcel.readString();
        sys_message = parcel.readString();
        errGlobal = parcel.readString();
    }
}
