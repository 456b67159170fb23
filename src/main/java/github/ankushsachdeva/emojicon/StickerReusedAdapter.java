/*
 * A grid or list adapter that shows one sticker thumbnail per StickerItemData entry and, on a tap,
 * sends a sticker URI through a Message. getView reuses recycled rows through a StickerHolder kept
 * in the view's tag and stored in the sHolder field. It then hides the detail panel and asks
 * StickerImageLoader to show the thumbnail from its URL or local path. Finally it attaches a click
 * listener that builds the URI with SchemeUri.stickerUriBuilder.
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

import github.ankushsachdeva.emojicon.stickers.StickerItemData;
import github.ankushsachdeva.emojicon.utils.Message;
import github.ankushsachdeva.emojicon.utils.SchemeUri;
import github.ankushsachdeva.emojicon.utils.StickerImageLoader;

import java.util.List;

public class StickerReusedAdapter extends BaseAdapter {

	/**
	 * Caches the two child views of one inflated sticker_item row so that recycled rows skip
	 * findViewById.
	 */
	class StickerHolder {

		private LinearLayout llDetail = null;
		private ImageView ivIcon = null;
	}

	private Activity activity;
	private List<StickerItemData> stickerReusedItemData;
	/**
	 * Reassigned on every getView call, so it only ever refers to the row currently being bound.
	 */
	private StickerHolder sHolder;
	private StickerImageLoader stickerImgLoader;
	private Message message;

	public StickerReusedAdapter(Activity activity,
			List<StickerItemData> stickerReusedItemData) {
		this.activity = activity;
		this.stickerReusedItemData = stickerReusedItemData;
		stickerImgLoader = new StickerImageLoader(this.activity);
		message = new Message();

	}

	@Override
	public int getCount() {
		return stickerReusedItemData.size();
	}

	@Override
	public Object getItem(int position) {
		return stickerReusedItemData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list index doubles as the id, so ids follow positions and change if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			sHolder = new StickerHolder();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sticker_item, null);

			sHolder.llDetail = (LinearLayout) convertView.findViewById(R.id.llDetail);
			sHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			
			// Storing the holder in the tag is what lets the else branch recover it when the view
			// is recycled.
			convertView.setTag(sHolder);
		}else {
            sHolder = (StickerHolder) convertView.getTag();
        }

		// On an empty or null list the row is returned without an image or a listener.
		if (stickerReusedItemData != null && stickerReusedItemData.size() > 0) {
			sHolder.llDetail.setVisibility(View.GONE);
			
			stickerImgLoader.displayImage(stickerReusedItemData.get(position).getThumbUrl(), stickerReusedItemData.get(position).getThumbLocal(),
					sHolder.ivIcon, 3);
			
			// The listener is replaced on every bind, so a recycled view always reports its
			// current position rather than the one it was first built for.
			sHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String stickerId = Integer.toString(stickerReusedItemData.get(position).getStickerId());
					String itemId = Integer.toString(stickerReusedItemData.get(position).getId());
					String thumbUrl = stickerReusedItemData.get(position).getThumbUrl();
					int preloaded = stickerReusedItemData.get(position).getPreloaded();
					message.msgValue(SchemeUri.stickerUriBuilder(stickerId, itemId, thumbUrl, preloaded, "stickers", ""));
				}
			});
		}
		
		return convertView;
	}

}
