/*
 * Holds per-recipient details of one message as six strings (nickname, jid, delivered and read
 * values, and their two dates) and carries them between Android components as a Parcelable. The
 * setters and getters only store and return fields. The Parcel constructor and writeToParcel must
 * move the six strings in the same order.
 */
package com.ixdator.yellochat.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupInfoMessage implements Parcelable {
    private String nickname;
    private String jid;
    private String msgDelivered;
    private String msgRead;
    private String dateR;
    private String dateD;

    public GroupInfoMessage(){

    }

    public void setDateR (String dateR){
        this.dateR = dateR;
    }

    public String getDateR (){
        return this.dateR;
    }

    public void setDateD (String dateD){
        this.dateD = dateD;
    }

    public String getDateD (){
        return this.dateD;
    }

    public void setNickName (String mNickName){
        this.nickname = mNickName;
    }

    public String getNickname (){
        return this.nickname;
    }

    public void setJid (String mJid){
        this.jid  = mJid;
    }

    public String getJid () {
        return this.jid;
    }

    public void setmsgDelivered (String mmsgDelivered){
        this.msgDelivered = mmsgDelivered;
    }

    public String getmsgDelivered (){
        return this.msgDelivered;
    }

    public void setmsgRead (String mmsgRead){
        this.msgRead = mmsgRead;
    }

    public String getmsgRead (){
        return this.msgRead;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with dateD before dateR
     * even though the fields are declared the other way round. Reordering either side swaps
     * values, so the read date would end up in dateD.
     */
    protected GroupInfoMessage (Parcel in){
        nickname = in.readString();
        jid = in.readString();
        msgDelivered = in.readString();
        msgRead = in.readString();
        dateD = in.readString();
        dateR = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<GroupInfoMessage> CREATOR = new Creator<GroupInfoMessage>() {
        @Override
        public GroupInfoMessage createFromParcel(Parcel parcel) {
            return new GroupInfoMessage(parcel);
        }

        @Override
        public GroupInfoMessage[] newArray(int i) {
            // Returns an array of i null slots for the framework to fill.
            return new GroupInfoMessage[i];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nickname);
        parcel.writeString(jid);
        parcel.writeString(msgDelivered);
        parcel.writeString(msgRead);
        parcel.writeString(dateD);
        parcel.writeString(dateR);
    }
}
