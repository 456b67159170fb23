/*
 * Shows a list of sticker packs for sale, each row with an icon, store name, title and price
 * label. Rows keep a holder as the view's tag, so child views are looked up only when a row is
 * first inflated. The price label reads free on green when the price is zero and otherwise shows
 * an Rp. amount on orange. setStickers swaps in a new list and redraws.
 */
package com.ixdator.yellochat.ui.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.utils.CurrencyFormatUtils;

import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.utils.ImageLoader;

import java.util.ArrayList;

public class StickerShopAdapter extends BaseAdapter {

    /**
     * Cached child views of one row, stored as that row view's tag.
     */
    class StickerHolder{
        ImageView ivIcon = null;
        TextView tvStoreName = null;
        TextView tvProductTittle = null;
        TextView tvPrice = null;
    }

    private Activity activity;
    private ArrayList<Sticker> stickers;
    /**
     * Created once per adapter and reused to load every row's icon from its URL.
     */
    private ImageLoader iamgeLoader;

    /**
     * Reassigned on each getView call to the holder of the row being bound; no state carries over
     * between calls.
     */
    private StickerHolder sHolder;

    public StickerShopAdapter(Activity activity, ArrayList<Sticker> sticker) {
        this.activity = activity;
        this.stickers = sticker;
        this.iamgeLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int i) {
        return stickers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Only new rows are inflated and searched for their child views; recycled rows get their
        // holder back from the tag.
        if (view==null) {
            sHolder = new StickerHolder();

            LayoutInflater inflater =  (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sticker_shop_item, null);

            sHolder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            sHolder.tvStoreName = (TextView) view.findViewById(R.id.tvStoreName);
            sHolder.tvProductTittle = (TextView) view.findViewById(R.id.tvProductTittle);
            sHolder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);

            view.setTag(sHolder);

        } else {
            sHolder = (StickerHolder) view.getTag();
        }

        // Binding is skipped when the list is null or empty.
        if (stickers!=null&&stickers.size()>0) {
            iamgeLoader.displayImage(stickers.get(i).iconurl, sHolder.ivIcon, -1, 1);
            sHolder.tvStoreName.setText(stickers.get(i).storename);
            sHolder.tvProductTittle.setText(stickers.get(i).producttitle);
            if (stickers.get(i).price == 0) {
                sHolder.tvPrice.setText(activity.getString(R.string.label_free));
                sHolder.tvPrice.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
            } else {
                // The integer price is turned into a double through its decimal string, so 15000
                // becomes 15000.0, before it is formatted and prefixed with Rp.
                sHolder.tvPrice.setText("Rp."+ CurrencyFormatUtils.formatCurrency(Double.parseDouble(Integer.toString(stickers.get(i).price))));
                sHolder.tvPrice.setBackgroundColor(ContextCompat.getColor(activity, R.color.orange));
            }
        }

        return view;
    }

    /**
     * Stores the caller's list reference itself, not a copy, then redraws.
     */
    public void setStickers(ArrayList<Sticker> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }
}
