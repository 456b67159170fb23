/*
 * Adapts a list of stickers from the emojicon library, one row per Sticker showing its icon, store
 * name, product title and price. getView builds a row or reuses a recycled one, with the child
 * views cached in a StickerHolder tag. It then fills the row from the current list. The icon goes
 * through an emojicon ImageLoader created once in the constructor. setStickers swaps in a whole
 * new list, and getCount and getView both accept a null list.
 */
package com.ixdator.yellochat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.yellochat.R;

import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.utils.ImageLoader;

import java.util.ArrayList;

public class MyStickersAdapter extends BaseAdapter {
    private Context activity;
    private ArrayList<Sticker> myStickers;
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private StickerHolder sHolder;
    private ImageLoader imageLoader;

    public MyStickersAdapter(Context activity, ArrayList<Sticker> myStickers) {
        this.activity = activity;
        this.myStickers = myStickers;
        imageLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return myStickers != null ? myStickers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return myStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            sHolder = new StickerHolder();

            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no parent, the layout parameters on the root in the XML are not applied.
            convertView = mInflater.inflate(R.layout.sticker_shop_item, null);

            sHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            sHolder.tvStoreName = (TextView) convertView.findViewById(R.id.tvStoreName);
            sHolder.tvExpirydate = (TextView) convertView.findViewById(R.id.tvExpireDates);
            sHolder.tvProductTittle = (TextView) convertView.findViewById(R.id.tvProductTittle);
            sHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);

            convertView.setTag(sHolder);
        } else {
            sHolder = (StickerHolder) convertView.getTag();
        }
        // Fills the row only when the list has items; otherwise the inflated or recycled view is
        // returned as it is.
        if (myStickers != null && myStickers.size() > 0) {
            imageLoader.displayImage(myStickers.get(position).iconurl,
                    sHolder.ivIcon, -1, 1);
            sHolder.tvStoreName.setText(myStickers.get(position).storename);
            sHolder.tvProductTittle.setText(myStickers.get(position).producttitle);
            // A price of 0 shows the label_free string. Any other value is shown as bare digits,
            // for example 25 as "25".
            if (myStickers.get(position).price == 0) {
                sHolder.tvPrice.setText(activity.getString(R.string.label_free));
            } else {
                sHolder.tvPrice.setText(Integer.toString(myStickers.get(position).price));
            }
        }

        return convertView;
    }

    /**
     * The reference is always replaced and the grid told; null or an empty list shows no rows.
     */
    public void setStickers(ArrayList<Sticker> stickers) {
        this.myStickers = stickers;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one sticker_shop_item row.
     */
    class StickerHolder {
        ImageView ivIcon = null;
        TextView tvStoreName = null;
        TextView tvExpirydate = null;
        TextView tvProductTittle = null;
        TextView tvPrice = null;
    }
}
