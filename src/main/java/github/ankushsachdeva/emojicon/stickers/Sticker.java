/*
 * Parcelable record of a store sticker product, passed between Android components as plain public
 * fields.
 */
package github.ankushsachdeva.emojicon.stickers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and readFromParcel must keep the same field order; type is not parcelled and
 * comes back null.
 */
public class Sticker implements Parcelable{
	
	public Integer productid,referenceid,price,itemcount,preloaded;
	public String producttitle,storename,expirydate,storeid,desc,iconurl,type,contentimageurl;
	
	@Override
	public int describeContents() {
	 
		return 0;
	}
	 
	@Override
	public void writeToParcel(Parcel out, int flags) {
	 
		// writeInt unboxes each Integer field, so productid, price, referenceid, itemcount and
		// preloaded must be non-null here or a NullPointerException is thrown.
		out.writeInt(this.productid);
		out.writeString(this.producttitle);
		out.writeInt(this.price);
		out.writeString(this.storename);
		out.writeString(this.expirydate);
		out.writeString(this.storeid);
		out.writeString(this.desc);
		out.writeInt(this.referenceid);
		out.writeString(this.iconurl);
		out.writeString(this.contentimageurl);
		out.writeInt(this.itemcount);
        out.writeInt(this.preloaded);
	}
	 
	/**
	 * Used by the framework to rebuild instances; the private constructor delegates to
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<Sticker> CREATOR =
			new Parcelable.Creator<Sticker>() {
	 
	public Sticker createFromParcel(Parcel in) {
	        return new Sticker(in);
	    }
	 
	public Sticker[] newArray(int size) {
	        return new Sticker[size];
	    }
	};
	 
	private Sticker(Parcel in) {
	 
		readFromParcel(in);
	}
	public Sticker() {
		}
	
	 /**
	  * Public so that an existing instance can be refilled from a parcel written by writeToParcel.
	  */
	 public void readFromParcel(Parcel in) {
		this.productid = in.readInt();
		this.producttitle = in.readString();
		this.price = in.readInt();
		this.storename = in.readString();
		this.expirydate = in.readString();
		this.storeid = in.readString();
		this.desc = in.readString();
		this.referenceid = in.readInt();
		this.iconurl = in.readString();
		this.contentimageurl = in.readString();
		this.itemcount = in.readInt();
        this.preloaded = in.readInt();
	     }
}
