/*
 * Fills a ViewPager with one sticker pack. run looks up the pack's items through DBHandler by pack
 * id and installs a single-page StickerGridView over them. All five setters must be called before
 * run, which reads every field.
 */
package github.ankushsachdeva.emojicon;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.StickerData;
import github.ankushsachdeva.emojicon.stickers.StickerItemData;

import java.util.List;

class MyRunnable implements Runnable{

	private StickerData sticker;
	private Activity mContext;
	private ViewPager emojisPager;
	private DBHandler dbHandler;
	private String sjid;
	
	@Override
	public void run() {
		
		Log.e("EmojiconsPopup", "run sticker.getId(): " + sticker.getId() + " getIconThumbLocal: "+sticker.getIconThumbLocal());
		// The preloaded flag and the jid are passed down to the adapter, which uses them when a
		// sticker is tapped.
		pagerStickerAdapter(sticker.getId(), sticker.getpreloaded());
	}
	
	private void pagerStickerAdapter(int idSticker, int flagPreloaded){
		// Any failure loading items or building the adapter is printed and not rethrown.
		try{
			List<StickerItemData> stickerItemData = dbHandler.getStickerItems( idSticker );
			StickerGridView adapter = new StickerGridView( mContext, stickerItemData, idSticker, flagPreloaded, Constans.STICKER_TYPE_STICKER, sjid );			
			emojisPager.setAdapter(adapter);
			emojisPager.getAdapter().notifyDataSetChanged();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	public void setContext( Activity _mContext ){
		mContext = _mContext;
	}
	
	public void setDbHandler( DBHandler _dbHandler ){
		dbHandler = _dbHandler;		
	}
	
	public void setSticker( StickerData sticker ){
		this.sticker = sticker;
	}
	
	public void setEmojisPager( ViewPager _emojisPager ){
		emojisPager = _emojisPager;
	}
	
	public void setJid( String _jid ){
		sjid = _jid;
	}
	
}
