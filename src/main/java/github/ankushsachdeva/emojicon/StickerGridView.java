/*
 * PagerAdapter showing a single page that holds a GridView of stickers. A pack's own item list,
 * with type "stickers", goes to StickerAdapter; otherwise the page uses StickerReusedAdapter over
 * the reused list. Each public constructor fills one list and leaves the other null. The reused
 * form also sets pack id and flag to 0 and the jid to empty.
 */
package github.ankushsachdeva.emojicon;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import github.ankushsachdeva.emojicon.stickers.StickerItemData;

import java.util.List;

public class StickerGridView extends PagerAdapter {

	private List<StickerItemData> stickerItemData = null;
	private List<StickerItemData> stickerReusedData = null;
	private Activity activity = null;
	private int idSticker = 0;
	private int preloaded = 0;
	private String type;
	private String jid;
	
	/**
	 * Private so callers set only one of the two lists, through the public constructors.
	 */
	private StickerGridView( Activity activity, List<StickerItemData> stickerItemData, 
								List<StickerItemData> stickerReusedData, 
								int idSticker, int preloaded, String type, String sJid) {
		this.activity = activity;
		this.stickerItemData = stickerItemData;
		this.stickerReusedData = stickerReusedData;
		this.idSticker = idSticker;
		this.preloaded = preloaded;
		this.type = type;
		this.jid = sJid;
	}
	
	public StickerGridView( Activity activity, List<StickerItemData> greetingItemData, 
								int idSticker, int preloaded, String type, String sJid) {
		this ( activity, greetingItemData, null, idSticker, preloaded, type, sJid );
	}
	
	public StickerGridView( Activity activity, List<StickerItemData> stickerReusedData, String type ) {
		this ( activity, null, stickerReusedData, 0, 0, type, "" );
	}
	
	@Override
	public int getCount() {
		// Stays 1 in every case, so the pager always holds one page.
		int count = 1;
		if ( stickerItemData != null && stickerItemData.size() > 0 ){
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the inflated view itself, so identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View layout = null;
		if ( activity != null )
		{
			LayoutInflater localLayoutInflater = activity.getLayoutInflater();
			layout = localLayoutInflater.inflate(R.layout.emojicon_grid, null);
		}
		
		GridView grid = (GridView) layout.findViewById(R.id.Emoji_GridView);

		// type must be non-null; any type other than "stickers" skips both list branches.
		if ( stickerItemData != null && stickerItemData.size() > 0 && type.equals( Constans.STICKER_TYPE_STICKER ) ) {
			grid.setVisibility( View.VISIBLE );
			grid.setNumColumns( 4 );
			if ( activity != null )
			{
				StickerAdapter adapterSticker = new StickerAdapter( activity, stickerItemData, idSticker, preloaded, jid );
				grid.setAdapter( adapterSticker );
				adapterSticker.notifyDataSetChanged();
			}
		}else if( stickerReusedData != null && stickerReusedData.size() > 0 && type.equals( Constans.STICKER_TYPE_STICKER ) ){
			grid.setVisibility( View.VISIBLE );
			grid.setNumColumns( 4 );
			if ( activity != null )
			{
				StickerReusedAdapter adapterSticker = new StickerReusedAdapter( activity, stickerReusedData );
				grid.setAdapter( adapterSticker );
				adapterSticker.notifyDataSetChanged();
			}
		}else {
			// Fallback: the grid keeps its layout's column count, and stickerReusedData may be
			// null here, for example when a pack's item list is empty.
			grid.setVisibility( View.VISIBLE );
			if ( activity != null )
			{
				StickerReusedAdapter adapterSticker = new StickerReusedAdapter( activity, stickerReusedData );
				grid.setAdapter( adapterSticker );
				adapterSticker.notifyDataSetChanged();
			}
		}

		((ViewPager) container).addView(layout);

		return layout;
	}

	/**
	 * Removes the view that instantiateItem added, using the object it returned.
	 */
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}
}
