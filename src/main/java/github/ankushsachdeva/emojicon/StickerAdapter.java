/*
 * Grid adapter for sticker cells, backed by a pack's StickerItemData list or, when that is null,
 * by a Sticker list. For item data, each cell shows the thumbnail with the detail row hidden.
 * Tapping a cell records the sticker in the recent table and hands a sticker URI to the Message
 * callback. Cells for the Sticker list are inflated but not filled in here.
 */
package github.ankushsachdeva.emojicon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.stickers.StickerItemData;
import github.ankushsachdeva.emojicon.utils.Message;
import github.ankushsachdeva.emojicon.utils.SchemeUri;
import github.ankushsachdeva.emojicon.utils.StickerImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseAdapter		
{
	/**
	 * View lookups kept on each cell's tag, so recycled cells skip findViewById.
	 */
	class StickerHolder {
		
		private LinearLayout llDetail = null;
		private ImageView ivIcon = null;
		private ImageView imageBtnNext = null;
		private TextView tvStoreName = null;
		private TextView tvProductTittle = null;
		private TextView tvPrice = null;
		
    }
	
	private Activity activity = null;
	private List<StickerItemData> stickerItemData = null;
	private ArrayList<Sticker> sticker = null;
	private int idSticker = 0;
	private int preloaded = 0;
	private String jid;
	
	private StickerImageLoader stickerImgLoader;
	private StickerHolder sHolder = null;
	private Message messageCallBack;
	
	public StickerAdapter( Activity activity, List<StickerItemData> stickerItemData,
						   ArrayList<Sticker> sticker, int idSticker, int preloaded, String jid ) {
		this.activity = activity;
		this.stickerItemData = stickerItemData;
		this.sticker = sticker;
		this.idSticker = idSticker;
		this.preloaded = preloaded;
		this.jid = jid;
		stickerImgLoader = new StickerImageLoader( activity );
		messageCallBack = new Message();
	}
	
	public StickerAdapter( Activity activity, List<StickerItemData> stickerItemData,
						   int idSticker, int preloaded, String jid ) {
		// Leaves the Sticker list null, so stickerItemData must be non-null for getCount and
		// getItem to work.
		this( activity, stickerItemData, null, idSticker, preloaded, jid);
	}

	@Override
	public int getCount() {
		// The item list wins whenever it is non-null, even if empty.
		return (stickerItemData != null ) ? stickerItemData.size() : sticker.size();
	}

	@Override
	public Object getItem(int position) {
		return (stickerItemData != null ) ? stickerItemData.get( position ) : sticker.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent ) {
		if ( convertView == null )
		{
			// sHolder is a field overwritten on every call; the click listener below reads only
			// position and adapter fields, not the holder.
			sHolder = new StickerHolder();
			LayoutInflater inflater = ( LayoutInflater ) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.sticker_item, null );
			sHolder.llDetail = ( LinearLayout ) convertView.findViewById( R.id.llDetail );
			sHolder.ivIcon = ( ImageView ) convertView.findViewById( R.id.ivIcon );
			sHolder.imageBtnNext = ( ImageView ) convertView.findViewById( R.id.ivNext );
			sHolder.tvStoreName = ( TextView ) convertView.findViewById( R.id.tvStoreName );
			sHolder.tvProductTittle = ( TextView ) convertView.findViewById( R.id.tvProductTittle );
			sHolder.tvPrice = ( TextView ) convertView.findViewById( R.id.tvPrice );
			convertView.setTag( sHolder );
        } else {
        	sHolder = ( StickerHolder ) convertView.getTag();
        }
		
		if( stickerItemData != null && stickerItemData.size() > 0  ){
			sHolder.llDetail.setVisibility( View.GONE );
			// Loads the image into the icon, given both the thumbnail URL and the local thumbnail
			// path.
			stickerImgLoader.displayImage( stickerItemData.get( position ).getThumbUrl(),
					stickerItemData.get(position).getThumbLocal(), sHolder.ivIcon, 3);

			sHolder.ivIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// The URI combines pack id, item id and thumbnail URL, with the type fixed to
					// "stickers" and an empty last argument.
					String stickerId = Integer.toString( idSticker );
					String itemId = Integer.toString( stickerItemData.get( position ).getId() );
					String itemUrl = stickerItemData.get( position ).getThumbUrl();
					// A new DBHandler per tap, scoped to this adapter's jid.
					DBHandler dbHandler = new DBHandler(activity, jid);					
					//Store to Recent Sticker Table
					dbHandler.addRecentSticker( Constans.RECENT_NAME_STICKER, itemId, String.valueOf(preloaded) ); 
					messageCallBack.msgValue( SchemeUri.stickerUriBuilder(stickerId, itemId, itemUrl, preloaded, Constans.STICKER_TYPE_STICKER, "") );
				}
			});
		}
		else if( stickerItemData != null ){
			// With an empty item list, the cell is returned without an image or listener.
			stickerItemData.clear();
		}
		
		return convertView;
	}

}
