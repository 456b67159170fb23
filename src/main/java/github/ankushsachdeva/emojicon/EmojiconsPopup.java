package github.ankushsachdeva.emojicon;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.StickerData;
import github.ankushsachdeva.emojicon.stickers.StickerItemData;
import github.ankushsachdeva.emojicon.utils.KeyClickListener;
import github.ankushsachdeva.emojicon.utils.Message;
import github.ankushsachdeva.emojicon.utils.OnClickInterfaceListener;
import github.ankushsachdeva.emojicon.utils.StickerImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker picker shown at the bottom of rootView: one tab per pack installed for jid plus the
 * recent stickers. A tapped sticker goes, as a SchemeUri sticker URI, to the KeyClickListener
 * given to setOnStickerClickedListener (registered through Message while the popup shows).
 */
public class EmojiconsPopup extends PopupWindow {

	private static final String TAG = "EmojiconsPopup";

	private View rootView;
	private Activity mContext;
	private String jid;
	private OnClickInterfaceListener onClickInterfaceListener;
	private KeyClickListener keyClickListener;
	private Message message;
	private DBHandler dbHandler;
	private StickerImageLoader stickerImgLoader;

	private ViewPager emojisPager;
	private LinearLayout emojisTab;
	private View recentTab;
	private ArrayList<StickerData> stickers = new ArrayList<StickerData>();

	public EmojiconsPopup(View rootView, Activity context, String jid, OnClickInterfaceListener listener) {
		super(context);
		this.rootView = rootView;
		this.mContext = context;
		this.jid = jid;
		this.onClickInterfaceListener = listener;
		this.message = new Message();
		this.stickerImgLoader = new StickerImageLoader(context);

		View view = LayoutInflater.from(context).inflate(R.layout.emojicons_popup, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(context.getResources().getDimensionPixelSize(R.dimen.sticker_popup_height));

		emojisPager = (ViewPager) view.findViewById(R.id.emojis_pager);
		emojisTab = (LinearLayout) view.findViewById(R.id.emojis_tab);
		recentTab = view.findViewById(R.id.emojis_tab_recent);

		recentTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecents();
			}
		});
		view.findViewById(R.id.btnStickerStore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickInterfaceListener != null) {
					onClickInterfaceListener.onClickStore();
				}
			}
		});
		view.findViewById(R.id.btnMySticker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickInterfaceListener != null) {
					onClickInterfaceListener.onClickMySticker();
				}
			}
		});
	}

	/**
	 * The listener is registered through Message while the popup shows, and unregistered on
	 * dismiss.
	 */
	public void setOnStickerClickedListener(KeyClickListener listener) {
		keyClickListener = listener;
		if (isShowing()) {
			message.unRegisterListener();
			message.registerListener(keyClickListener);
		}
	}

	/**
	 * Reloads the installed packs and shows the popup at the bottom of the root view.
	 */
	public void showAtBottom() {
		if (keyClickListener != null) {
			message.unRegisterListener();
			message.registerListener(keyClickListener);
		}
		refreshStickers();
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds one tab per installed pack. Recents are shown first when there are any, otherwise
	 * the first pack.
	 */
	public void refreshStickers() {
		if (dbHandler == null) {
			dbHandler = new DBHandler(mContext, jid);
		}
		stickers = dbHandler.getStickersData(Constans.STICKER_TYPE_STICKER);
		Log.e(TAG, "installed sticker packs: " + stickers.size());

		emojisTab.removeAllViews();
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.sticker_popup_tab_size);
		for (int i = 0; i < stickers.size(); i++) {
			final int index = i;
			StickerData sticker = stickers.get(i);
			ImageView ivTab = new ImageView(mContext);
			ivTab.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			ivTab.setPadding(size / 8, size / 8, size / 8, size / 8);
			ivTab.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivTab.setContentDescription(sticker.getName());
			stickerImgLoader.displayImage(sticker.getIcon().getThumbUrl(), sticker.getIconThumbLocal(), ivTab, 1);
			ivTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSticker(index);
				}
			});
			emojisTab.addView(ivTab);
		}

		if (stickers.size() > 0 && dbHandler.getRecentStickers(Constans.RECENT_NAME_STICKER).isEmpty()) {
			showSticker(0);
		} else {
			showRecents();
		}
	}

	/**
	 * Shows the recent stickers of jid in the pager.
	 */
	public void showRecents() {
		List<StickerItemData> recents = dbHandler.getRecentStickers(Constans.RECENT_NAME_STICKER);
		emojisPager.setAdapter(new StickerGridView(mContext, recents, Constans.STICKER_TYPE_STICKER));
		markTab(recentTab);
	}

	/**
	 * Shows the items of the installed pack at index (tab order) in the pager.
	 */
	public void showSticker(int index) {
		MyRunnable myRunnable = new MyRunnable();
		myRunnable.setContext(mContext);
		myRunnable.setDbHandler(dbHandler);
		myRunnable.setSticker(stickers.get(index));
		myRunnable.setEmojisPager(emojisPager);
		myRunnable.setJid(jid);
		mContext.runOnUiThread(myRunnable);
		markTab(emojisTab.getChildAt(index));
	}

	public List<StickerData> getStickers() {
		return stickers;
	}

	private void markTab(View selected) {
		int colorSelected = ContextCompat.getColor(mContext, R.color.sticker_popup_tab_selected);
		recentTab.setBackgroundColor(recentTab == selected ? colorSelected : Color.TRANSPARENT);
		for (int i = 0; i < emojisTab.getChildCount(); i++) {
			View tab = emojisTab.getChildAt(i);
			tab.setBackgroundColor(tab == selected ? colorSelected : Color.TRANSPARENT);
		}
	}

	/**
	 * Unregisters the sticker listener and closes the sticker database.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		message.unRegisterListener();
		if (dbHandler != null) {
			dbHandler.closeDatabase();
			dbHandler = null;
		}
	}
}
