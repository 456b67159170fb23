/*
 * Popular stream entry filled by Gson, including a nested OwnerBerita under the owner key and a
 * list of its own type under dt. It implements Parcelable, but writeToParcel writes nothing and
 * the Parcel constructor reads nothing. An instance passed through a Parcel therefore comes back
 * with every reference field null and id_hotberita at 0.
 */
package com.ixdator.yellochat.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotBeritaParcel implements Parcelable{

    @SerializedName("streamid") public Long streamid;
    @SerializedName("name") public String name;
    @SerializedName("topic") public String topic;
    public String s;
    @SerializedName("avatar") public String avatar;
    @SerializedName("createdate") public String create_date;
    @SerializedName("membercnt") public String membercount;
    @SerializedName("public") public String isPublic;
    @SerializedName("category_name") public String categoryBerita;
    @SerializedName("category_id") public String categoryId;
    @SerializedName("post_count") public String post_count;
    @SerializedName("view_count") public String view_count;
    @SerializedName("like_count") public String like_count;
    /**
     * Fields without SerializedName are matched by Gson to JSON keys with the same name as the
     * field.
     */
    public String owner_name;
    public String owner_userid;
    public String owner_avatar;
    @SerializedName("roomdesc") public String roomdesc;
    @SerializedName("ismember") public String isMember;
    @SerializedName("is_liking") public String is_liking;
    @SerializedName("id") public Long idBerita;
    public List<HotBeritaParcel> dt;
    public int id_hotberita;
    @SerializedName("owner") public OwnerBerita owner;


    public static final Creator<HotBeritaParcel> CREATOR = new Creator<HotBeritaParcel>() {
        @Override
        public HotBeritaParcel createFromParcel(Parcel in) {
            return new HotBeritaParcel(in);
        }

        @Override
        public HotBeritaParcel[] newArray(int size) {
            return new HotBeritaParcel[size];
        }
    };

    /**
     * Consumes nothing from the parcel, which matches the empty writeToParcel, so both stay in
     * step.
     */
    protected HotBeritaParcel(Parcel in) {

    }

    public HotBeritaParcel(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
