/*
 * Stores and reads sticker packs, their items, per-user usage records and a per-user recent list
 * in a local SQLite database, and returns them as Sticker, StickerData, StickerItemData and
 * PreloadedUsage objects. Most methods follow the same path: reset the shared DBParamHelper, fill
 * in table, selection, values or join settings, hand it to DBActionHelper, then read the returned
 * Cursor into objects and close it. Every method is synchronized, so one handler runs one call at
 * a time, and nested calls re-enter the same lock. Usage and recent-list queries are limited to
 * the user id given to the constructor. Most failures are caught inside the method, which then
 * returns null, false, 0 or an empty or partial list instead of throwing.
 */
package github.ankushsachdeva.emojicon.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import github.ankushsachdeva.emojicon.stickers.IconData;
import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.stickers.StickerData;
import github.ankushsachdeva.emojicon.stickers.StickerItemData;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.PreloadedUsage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHandler {
	
	/**
	 * The one cursor shared by every query method; each query reassigns it and normally closes it
	 * before returning, and closeDatabase closes whatever it still holds.
	 */
	private Cursor mCursor = null;
	private Cursor mPrivateCursor = null;
	private DBActionHelper dbActionHelper = null;
	/**
	 * Reused by every call, which is why each method clears it first; otherwise a selection, limit
	 * or values left by the previous call would leak into the next query.
	 */
	private DBParamHelper dbParamHelper = null;
	private DBOpenHelper mDBOpenHelper;
	private SQLiteDatabase mDB;
	private Context context;
	/**
	 * Written into usage and recent rows and used to filter them, so each user of the same
	 * database sees only their own records.
	 */
	private String mLoggedId="";
	
	/**
	 * Opens or creates the writable database through DBOpenHelper and builds the helpers over it;
	 * in a new object mDBOpenHelper is always null, so the branch always runs. If opening throws,
	 * the exception is printed and the helpers stay null, so the query and write methods fall into
	 * their catch blocks and return failure values.
	 */
	public DBHandler(Context ctx, String userid){
		
		try{
			context = ctx;
			if(mDBOpenHelper==null){
				mDBOpenHelper = new DBOpenHelper(context);
				mDB = mDBOpenHelper.getWritableDatabase();
			}
			
			dbParamHelper = new DBParamHelper();
			dbActionHelper = new DBActionHelper(mDB);
			mLoggedId = userid;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

        /**
         * Looks up one stickers row by primary key and copies every column, including type, into a
         * Sticker; returns null when no row has that id or the query fails, and unlike its
         * siblings does not print the exception. The id is concatenated into the selection, so 7
         * gives "id=7", and limit "1" means getCount() is 0 or 1.
         */
        public synchronized Sticker getSticker(int id){
	
		Sticker sticker = null;
	
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.Stickers.TABLE_NAME;
			dbParamHelper.selection = DBInfo.Stickers.KEY_ID+"="+id;
			dbParamHelper.limit = "1";
			
			mCursor = dbActionHelper.getList(dbParamHelper);
			// moveToFirst must run before any getter; on an empty cursor it just returns false and
			// the count check below skips the reads.
			mCursor .moveToFirst();		
			
			if(mCursor.getCount()==1){
                                sticker = new Sticker();
			    sticker.referenceid=mCursor.getInt(mCursor.getColumnIndex(DBInfo.Stickers.KEY_ID));
				sticker.producttitle = mCursor.getString(mCursor.getColumnIndex(DBInfo.Stickers.KEY_NAME));
				sticker.itemcount = mCursor.getInt(mCursor.getColumnIndex(DBInfo.Stickers.KEY_ITEM_COUNT));
				sticker.iconurl = mCursor.getString(mCursor.getColumnIndex(DBInfo.Stickers.KEY_ICON_THUMB));
				sticker.expirydate = mCursor.getString(mCursor.getColumnIndex(DBInfo.Stickers.KEY_EXPIRY_DATE));
				sticker.preloaded = mCursor.getInt(mCursor.getColumnIndex(DBInfo.Stickers.KEY_PRELOADED));
				sticker.type = mCursor.getString(mCursor.getColumnIndex(DBInfo.Stickers.KEY_TYPE));
                }

			mCursor.close();
			
		}catch(Exception ex){
                         if (mCursor != null && !mCursor.isClosed()) {
                        	mCursor.close(); 
                           } 
		}
	
		return sticker;
	}
	
	/**
	 * Same lookup as getSticker, but fills a StickerData and wraps the thumbnail URL in a new
	 * IconData; the type column is not read here.
	 */
	public synchronized StickerData getStickerData(int id){
		
		StickerData sticker = null;
	
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.Stickers.TABLE_NAME;
			dbParamHelper.selection = DBInfo.Stickers.KEY_ID+"="+id;
			dbParamHelper.limit = "1";
			
			mCursor = dbActionHelper.getList(dbParamHelper);
			mCursor .moveToFirst();		
			
			if(mCursor.getCount()==1){
				
				sticker = new StickerData();
				sticker.setId(mCursor.getInt(mCursor.getColumnIndex(DBInfo.Stickers.KEY_ID)));
				sticker.setName(mCursor.getString(mCursor.getColumnIndex(DBInfo.Stickers.KEY_NAME)));
				sticker.setItemCount(mCursor.getInt(mCursor.getColumnIndex(DBInfo.Stickers.KEY_ITEM_COUNT)));
				sticker.setIcon(new IconData());
				sticker.getIcon().setThumbUrl(mCursor.getString(mCursor.getColumnIndex(DBInfo.Stickers.KEY_ICON_THUMB)));
				sticker.setExpiryDate(mCursor.getString(mCursor.getColumnIndex(DBInfo.Stickers.KEY_EXPIRY_DATE)));
				sticker.setPreloaded(mCursor.getInt(mCursor.getColumnIndex(DBInfo.Stickers.KEY_PRELOADED)));
			}

			mCursor.close();
			
		}catch(Exception ex){
			
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close(); 
		    } 
			
			ex.printStackTrace();
		}
	
		return sticker;
	}

	/**
	 * Lists the packs the logged-in user has a usage row for with the given type, loading each
	 * through getStickerData and skipping usage rows whose pack is missing from the stickers
	 * table. getStickerUsages finishes and closes its cursor before the loop starts, which matters
	 * because each getStickerData call overwrites dbParamHelper and mCursor.
	 */
	public synchronized ArrayList<StickerData> getStickersData(String type){
		
		ArrayList<StickerData> lstStickers = new ArrayList<StickerData>();
		
		try{
			for (PreloadedUsage stickerUsage : getStickerUsages(type)) {
				StickerData sticker = getStickerData(stickerUsage.sticker_id);
				if(sticker!=null){
					lstStickers.add(sticker);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return lstStickers;		
	}
	
	//Counted from the usage table of the logged-in user
	public synchronized int getStickerCount(){
		int stickerCount = 0;
		try{
			// getStickerUsageCount already returns 0 on failure, so this catch only guards the
			// call itself.
			stickerCount = getStickerUsageCount();		
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return stickerCount;
	}
	
	/**
	 * Inserts one stickers row using the caller's referenceid as primary key and the given
	 * preloaded flag. true only means addList returned without throwing; the schema keeps one row
	 * per id, so use updateSticker to change an existing pack.
	 */
	public synchronized boolean addSticker(Sticker sticker, int preloaded){
		
		boolean blnResult;
		
		try{
                        dbParamHelper.clearAllParam();                   
                        dbParamHelper.TABLE_NAME = DBInfo.Stickers.TABLE_NAME;
                                
                        dbParamHelper.values = new ContentValues();
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_ID, sticker.referenceid);
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_NAME, sticker.producttitle);
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_ITEM_COUNT, sticker.itemcount);
                                dbParamHelper.values.put(DBInfo.Stickers.KEY_ICON_THUMB, sticker.iconurl);  
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_TYPE, sticker.type);                                
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_PRELOADED, preloaded);  
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_EXPIRY_DATE, sticker.expirydate);  
                        
                        dbActionHelper.addList(dbParamHelper);
				
			blnResult = true;
			
		}catch(Exception ex){
			
			blnResult = false;
			ex.printStackTrace();
		}
		
		return blnResult;
	}

	/**
	 * Converts StickerData to a Sticker and delegates; the conversion runs outside any try, so a
	 * null stickerData or icon throws to the caller instead of returning false.
	 */
	public synchronized boolean addSticker(StickerData stickerData, int preloaded, String type){
		
		Sticker sticker = new Sticker();
		sticker.referenceid=stickerData.getId();
		sticker.producttitle= stickerData.getName();
		sticker.itemcount=stickerData.getItemCount();
		sticker.iconurl=stickerData.getIcon().getThumbUrl();
		sticker.expirydate=stickerData.getExpiryDate();
		sticker.type=type;
		
		return addSticker(sticker, preloaded);
	}
	
	/**
	 * Overwrites name, thumbnail, item count, expiry and type of the row whose id matches; id and
	 * preloaded are left as they are. Returns true whenever updateList does not throw, even if no
	 * row had that id.
	 */
	public synchronized boolean updateSticker(StickerData stickerData, String type){
		
		boolean blnResult;
		
		try{
			dbParamHelper.clearAllParam();                   
                        dbParamHelper.TABLE_NAME = DBInfo.Stickers.TABLE_NAME;
                        dbParamHelper.whereClause = DBInfo.Stickers.KEY_ID+"="+stickerData.getId();
                                
                        dbParamHelper.values = new ContentValues();
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_NAME, stickerData.getName());
                                dbParamHelper.values.put(DBInfo.Stickers.KEY_ICON_THUMB, stickerData.getIcon().getThumbUrl());
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_ITEM_COUNT, stickerData.getItemCount());
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_EXPIRY_DATE, stickerData.getExpiryDate());
                        dbParamHelper.values.put(DBInfo.Stickers.KEY_TYPE, type);
                        
                        dbActionHelper.updateList(dbParamHelper.values, dbParamHelper);
			
			blnResult = true;
			
		}catch(Exception ex){
			
			blnResult = false;
			ex.printStackTrace();
		}
		
		return blnResult;
	}
	
	/**
	 * Reads one sticker_items row by id into a StickerItemData; the sticker id column is not
	 * copied, so getStickerId() keeps whatever StickerItemData starts with. Returns null when
	 * nothing matches or the query fails.
	 */
	public synchronized StickerItemData getStickerItem(int id){
		
		StickerItemData sticker_item = null;
		
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.StickerItems.TABLE_NAME;
			dbParamHelper.selection = DBInfo.StickerItems.KEY_ID+"="+id;
			dbParamHelper.limit = "1";
			
			mCursor = dbActionHelper.getList(dbParamHelper);
			mCursor.moveToFirst();		
			
			if(mCursor.getCount()==1){
				
				sticker_item = new StickerItemData();
				sticker_item.setId(mCursor.getInt(mCursor.getColumnIndex(DBInfo.StickerItems.KEY_ID)));
				sticker_item.setMediaType(mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerItems.KEY_MEDIA_TYPE)));
				sticker_item.setThumbUrl(mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerItems.KEY_THUMB)));
			}
			
			mCursor.close();
			
		}catch(Exception ex){
			
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close(); 
		    } 
			
			ex.printStackTrace();
		}
		
		return sticker_item;
	}
	
	/**
	 * Returns every item of one pack, matched on sticker_id. The loop runs getCount() times and
	 * advances after each read, so 3 rows read rows 0, 1 and 2 and the last moveToNext just moves
	 * past the end. No rows or an early failure gives an empty list; a failure mid-loop keeps the
	 * items already added.
	 */
	public synchronized ArrayList<StickerItemData> getStickerItems(int stickerId){
		
		ArrayList<StickerItemData> sticker_items = new ArrayList<StickerItemData>();
		
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.StickerItems.TABLE_NAME;
			dbParamHelper.selection = DBInfo.StickerItems.KEY_STICKER_ID+"="+stickerId;
			mCursor = dbActionHelper.getList(dbParamHelper);
			mCursor.moveToFirst();		
			
			if(mCursor.getCount()>0)
			{	               	
				for(int i = 0; i < mCursor.getCount(); i++){
					
					StickerItemData sticker_item = new StickerItemData();
					
					sticker_item.setId(mCursor.getInt(mCursor.getColumnIndex(DBInfo.StickerItems.KEY_ID)));
					sticker_item.setStickerId(mCursor.getInt(mCursor.getColumnIndex(DBInfo.StickerItems.KEY_STICKER_ID)));
					sticker_item.setMediaType(mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerItems.KEY_MEDIA_TYPE)));
					sticker_item.setThumbUrl(mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerItems.KEY_THUMB)));
					
					sticker_items.add(sticker_item);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			
		}catch(Exception ex){
			
			if (mCursor != null && !mCursor.isClosed()) {
                            	mCursor.close(); 
               }
			
			ex.printStackTrace();
		}
		
		return sticker_items;
	}
	
	
	/**
	 * Appends a recent row for the logged-in user; no existing row is checked, so using the same
	 * item twice leaves two rows. pre must be a decimal integer string: "1" stores 1, while "yes"
	 * makes parseInt throw and the method returns false without inserting.
	 */
	public synchronized boolean addRecentSticker(String type,String itemId, String pre)
	{
		boolean blnResult;
		
		try{
			dbParamHelper.clearAllParam();          
            dbParamHelper.TABLE_NAME = DBInfo.RecentContent.TABLE_NAME;
                                
            dbParamHelper.values = new ContentValues();
            dbParamHelper.values.put(DBInfo.RecentContent.KEY_LOGGEDID, mLoggedId);
            dbParamHelper.values.put(DBInfo.RecentContent.KEY_TYPE, type);
            dbParamHelper.values.put(DBInfo.RecentContent.KEY_ITEM_ID, itemId);
            dbParamHelper.values.put(DBInfo.RecentContent.KEY_PRELOADED, Integer.parseInt(pre));
            
            dbActionHelper.addList(dbParamHelper); 
			blnResult = true;
			
		}catch(Exception ex){
			
			blnResult = false;
			ex.printStackTrace();
		}
		
		return blnResult;
	}
	
        /**
         * Returns up to 20 items of one type from the logged-in user's recent rows, joining each
         * to sticker_items for its sticker id and thumbnail. Rows are ordered by recent id
         * descending, so with 25 matching rows the 20 with the highest ids come back. Any
         * exception is swallowed and the list built so far is returned.
         */
        public synchronized List<StickerItemData> getRecentStickers(String type)
        {
            ArrayList<StickerItemData> sticker_items = new ArrayList<StickerItemData>();
            try
            {          
                    dbParamHelper.clearAddParam();
                    dbParamHelper.limit = "20";
                    dbParamHelper.TABLE_NAME = DBInfo.RecentContent.TABLE_NAME+" t";
                    dbParamHelper.join = DBInfo.StickerItems.TABLE_NAME+" i";                    
                    
                    // The loop reads these columns by position, 0 item id, 1 sticker id, 2 thumb,
                    // 3 preloaded, so reordering this array changes what each setter receives.
                    dbParamHelper.columns = new String[] {"t."+DBInfo.RecentContent.KEY_ITEM_ID+" as id"
                    		,",i."+DBInfo.StickerItems.KEY_STICKER_ID+" as sticker_id"
                            ,",i."+DBInfo.StickerItems.KEY_THUMB+" as thumb"
                            ,",t."+DBInfo.RecentContent.KEY_PRELOADED+" as preloaded"};
                    
                    dbParamHelper.on = "i."+DBInfo.StickerItems.KEY_ID+" = t."+DBInfo.RecentContent.KEY_ITEM_ID;
                    
                    dbParamHelper.selection = "t."+DBInfo.RecentContent.KEY_LOGGEDID+"=? AND t."+DBInfo.RecentContent.KEY_TYPE+"=?";
                    // User id and type are bound as arguments instead of being concatenated into
                    // the selection.
                    dbParamHelper.selectionArgs = new String[] { mLoggedId, type };
                    
                    dbParamHelper.orderBy = "t."+DBInfo.RecentContent.KEY_ID+" DESC";
                    
            mCursor = dbActionHelper.getList(dbParamHelper);
            mCursor.moveToFirst();                                

            if(mCursor.getCount()>0)
            {		
                    for(int i = 0; i < mCursor.getCount(); i++)
                    {  
                        StickerItemData sticker_item = new StickerItemData();
                                    
                    sticker_item.setId(mCursor.getInt(0));
                    sticker_item.setStickerId(mCursor.getInt(1));
                    sticker_item.setThumbUrl(mCursor.getString(2));
                    sticker_item.setPreloaded(mCursor.getInt(3));
                                    
                    sticker_items.add(sticker_item);
                    mCursor.moveToNext();
                            }
            }
            mCursor.close();
		      }
		      catch(Exception ex)
		      {
		    	  
		      }
            return sticker_items;
	 }
	
	/**
	 * Counts the items stored for one pack by reading the first column of the single row
	 * DBActionHelper.getCount returns; a failure leaves the result at 0.
	 */
	public synchronized int getStickerItemCount(int stickerId){
		
		int count = 0;
		
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.StickerItems.TABLE_NAME;
			dbParamHelper.selection = DBInfo.StickerItems.KEY_STICKER_ID+"="+stickerId;
			
			mCursor = dbActionHelper.getCount(dbParamHelper);
			mCursor .moveToFirst();		
	
			count = mCursor.getInt(0);
			
			mCursor.close();
			
		}catch(Exception ex){
			
			if (mCursor != null && !mCursor.isClosed()) { 
                             	mCursor.close(); 
               } 
			
			ex.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Inserts an item with its caller-supplied id as primary key; as with addSticker, true only
	 * means addList did not throw.
	 */
	public synchronized boolean addStickerItem(StickerItemData stickerItem){
		
		boolean blnResult;
		
		try{
			
                        dbParamHelper.clearAllParam();                   
                        dbParamHelper.TABLE_NAME = DBInfo.StickerItems.TABLE_NAME;
                                
                        dbParamHelper.values = new ContentValues();
                        dbParamHelper.values.put(DBInfo.StickerItems.KEY_ID, stickerItem.getId());
                        dbParamHelper.values.put(DBInfo.StickerItems.KEY_STICKER_ID, stickerItem.getStickerId());
                        dbParamHelper.values.put(DBInfo.StickerItems.KEY_MEDIA_TYPE, stickerItem.getMediaType());
                        dbParamHelper.values.put(DBInfo.StickerItems.KEY_THUMB, stickerItem.getThumbUrl());                       
                        
                        dbActionHelper.addList(dbParamHelper);
			
			blnResult = true;
			
		}catch(Exception ex){
			
			blnResult = false;
			ex.printStackTrace();
		}
		
		return blnResult;
	}
	
	/**
	 * Rewrites sticker id, media type and thumbnail of the item whose id matches; true does not
	 * mean a row matched.
	 */
	public synchronized boolean updateStickerItem(StickerItemData stickerItem){
		
		boolean blnResult;
		
		try{
			
			dbParamHelper.clearAllParam();                   
                        dbParamHelper.TABLE_NAME = DBInfo.StickerItems.TABLE_NAME;
                        dbParamHelper.whereClause = DBInfo.StickerItems.KEY_ID+"="+stickerItem.getId();
                                
                        dbParamHelper.values = new ContentValues();
                        dbParamHelper.values.put(DBInfo.StickerItems.KEY_STICKER_ID, stickerItem.getStickerId());
                        dbParamHelper.values.put(DBInfo.StickerItems.KEY_MEDIA_TYPE, stickerItem.getMediaType());
                        dbParamHelper.values.put(DBInfo.StickerItems.KEY_THUMB, stickerItem.getThumbUrl());
                        
                        dbActionHelper.updateList(dbParamHelper.values, dbParamHelper);
			
			blnResult = true;
			
		}catch(Exception ex){
			
			blnResult = false;
			ex.printStackTrace();
		}
		
		return blnResult;
	}
	
	/**
	 * Finds the logged-in user's usage record for one pack; the sticker id is concatenated and the
	 * owner bound as an argument, so sticker 7 gives "sticker_id=7 AND owner_id=?". Returns null
	 * when none exists or the query fails, and limit "1" yields a single row even if repeated
	 * addStickerUsage calls stored several.
	 */
	public synchronized PreloadedUsage getStickerUsage(int stickerId){
		
		PreloadedUsage sticker_usage = null;
		
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.StickerUsage.TABLE_NAME;
			dbParamHelper.selection = DBInfo.StickerUsage.KEY_STICKER_ID+"="+stickerId+" AND "+DBInfo.StickerUsage.KEY_OWNER_ID+"=?";
			dbParamHelper.selectionArgs = new String[] { mLoggedId };
			dbParamHelper.limit = "1";
			
			mCursor = dbActionHelper.getList(dbParamHelper);
			mCursor.moveToFirst();		
			
			if(mCursor.getCount()==1){
				
				sticker_usage = new PreloadedUsage();
				sticker_usage.id = (mCursor.getInt(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_ID)));
				sticker_usage.sticker_id = (mCursor.getInt(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_STICKER_ID)));
				sticker_usage.owner_id = (mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_OWNER_ID)));
				sticker_usage.install_date = (mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_INSTALL_DATE)));
				sticker_usage.type = (mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_TYPE)));
			}
			
			mCursor.close();
			
		}catch(Exception ex){
			
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close(); 
		    } 
		}
		
		return sticker_usage;
	}

	/**
	 * All usage rows of the logged-in user with the given type; empty list when there are none or
	 * the query fails.
	 */
	public synchronized ArrayList<PreloadedUsage> getStickerUsages(String type){
		
		ArrayList<PreloadedUsage> sticker_usages = new ArrayList<PreloadedUsage>();
		
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.StickerUsage.TABLE_NAME;
			dbParamHelper.selection = DBInfo.StickerUsage.KEY_OWNER_ID+"=? AND "+DBInfo.StickerUsage.KEY_TYPE+"=?";
			dbParamHelper.selectionArgs = new String[] { mLoggedId,type };
			mCursor = dbActionHelper.getList(dbParamHelper);
			mCursor.moveToFirst();		
			
			if(mCursor.getCount()>0){	               	
				for(int i = 0; i < mCursor.getCount(); i++){
					
					PreloadedUsage sticker_usage = new PreloadedUsage();
					
					sticker_usage.id = (mCursor.getInt(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_ID)));
					sticker_usage.sticker_id = (mCursor.getInt(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_STICKER_ID)));
					sticker_usage.owner_id = (mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_OWNER_ID)));
					sticker_usage.install_date = (mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_INSTALL_DATE)));
					sticker_usage.type = (mCursor.getString(mCursor.getColumnIndex(DBInfo.StickerUsage.KEY_TYPE)));
					
					sticker_usages.add(sticker_usage);
					mCursor.moveToNext();
				}
			}
			
			mCursor.close();
			
		}catch(Exception ex){
			
			if (mCursor != null && !mCursor.isClosed()) {
                             	mCursor.close(); 
               }
			
			ex.printStackTrace();
		}
		
		return sticker_usages;		
	}
	
	/**
	 * Number of usage rows of the logged-in user across all types; each addStickerUsage call adds
	 * one, so installing one pack twice counts twice.
	 */
	public synchronized int getStickerUsageCount(){
		
		int count = 0;
		
		try{
			
			dbParamHelper.clearAllParam();
			dbParamHelper.TABLE_NAME = DBInfo.StickerUsage.TABLE_NAME;
			dbParamHelper.selection = DBInfo.StickerUsage.KEY_OWNER_ID+"=?";
			dbParamHelper.selectionArgs = new String[] { mLoggedId };
			
			mCursor = dbActionHelper.getCount(dbParamHelper);
			mCursor .moveToFirst();		
	
			count = mCursor.getInt(0);
			
			mCursor.close();
			
		}catch(Exception ex){
			
			if (mCursor != null && !mCursor.isClosed()) {
                              	mCursor.close(); 
                } 
			
			ex.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Records that the logged-in user has a pack of the given type, stamped with the current time;
	 * the id is left out so SQLite assigns it.
	 */
	public synchronized boolean addStickerUsage(int stickerId, String type ){
		
		boolean blnResult;
		
		try{
			
			dbParamHelper.clearAllParam();                   
                        dbParamHelper.TABLE_NAME = DBInfo.StickerUsage.TABLE_NAME;
                                
                        dbParamHelper.values = new ContentValues();
                        dbParamHelper.values.put(DBInfo.StickerUsage.KEY_STICKER_ID, stickerId);
                        dbParamHelper.values.put(DBInfo.StickerUsage.KEY_OWNER_ID, mLoggedId);
                        // The pattern pads year, month and day but not hour, minute or second, so
                        // a time of 9:05:07 is stored as "9:5:7"; the device's default time zone
                        // and locale apply.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                        dbParamHelper.values.put(DBInfo.StickerUsage.KEY_INSTALL_DATE, sdf.format(new Date()));
                        dbParamHelper.values.put(DBInfo.StickerUsage.KEY_TYPE, type);
                        
                        dbActionHelper.addList(dbParamHelper);
			
			blnResult = true;
			
		}catch(Exception ex){
			
			blnResult = false;
			ex.printStackTrace();
		}
		
		return blnResult;
	}
	
	
	
	/**
	 * Closes any open cursors and drops both helpers. Afterwards other methods hit the null
	 * helpers inside their try blocks and return failure values, so a new DBHandler is needed to
	 * use the database again.
	 */
	public synchronized void closeDatabase(){
		try{
			if(dbParamHelper!=null){
                 dbParamHelper.clearAllParam();
			}

			if(mCursor!=null){
				mCursor.close();
			}
                        
			if(mPrivateCursor!=null){
				mPrivateCursor.close();
			}
			
            dbActionHelper = null;
            dbParamHelper = null;
            
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
