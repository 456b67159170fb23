/*
 * Binds a RecyclerView of news posts, one HotBeritaParcel per card. Each bind sets the category, a
 * shortened creation timestamp, the poster's name, the title, and the like and view counts. It
 * also loads the thumbnail from a fixed CDN prefix plus the item's avatar path. The loading goes
 * through the Volley ImageLoader taken from CustomImageLoader in the constructor. Tapping the
 * card's llParent hands the bound item to the caller's OnItemRecycleClickListener.
 */
package com.ixdator.yellochat.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.model.HotBeritaParcel;
import com.ixdator.yellochat.utils.CustomImageLoader;
import com.ixdator.yellochat.utils.OnItemRecycleClickListener;
import com.ixdator.yellochat.utils.ScaleImage;

import java.util.ArrayList;

public class HotMadingAdapter extends RecyclerView.Adapter<HotMadingAdapter.Holder> {
    private Activity context;
    private ArrayList<HotBeritaParcel> listBerita;
    private OnItemRecycleClickListener onItemRecycleClickListener;
    private ImageLoader mImageLoader;

    public HotMadingAdapter(Activity context, ArrayList<HotBeritaParcel> list, OnItemRecycleClickListener onItemRecycleClickListener) {
        this.context = context;
        this.listBerita = list;
        this.onItemRecycleClickListener = onItemRecycleClickListener;
        mImageLoader = CustomImageLoader.getInstance(context).getImageLoader();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent only
        // supplies the layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotmading, parent, false);
        Holder vh = new Holder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.tvBerita.setText(listBerita.get(position).categoryBerita);
        // create_date is "<date> <time>"; show the date plus the first five characters of the time
        String[] formatDate = listBerita.get(position).create_date.split(" ");
        // Needs at least one space in create_date; without one, formatDate[1] throws
        // ArrayIndexOutOfBoundsException.
        String date = formatDate[0];
        // Splitting on a literal dot drops the fractional seconds: a time part of 14:05:09.123
        // gives jam[0] = 14:05:09. With no dot, jam[0] is the whole time part.
        String[] jam = formatDate[1].split("\\.", -1);
        // Keeps hours and minutes, so 14:05:09 becomes 14:05. A time part shorter than five
        // characters throws StringIndexOutOfBoundsException.
        String jamAndDetik = jam[0].substring(0, 5);

        holder.tvDate.setText(date + " " + jamAndDetik);

        holder.tvPost.setText("Post By " + listBerita.get(position).owner_name);

        // getImageListener shows ic_action_loading on ivThumb while the request runs and
        // ic_action_eror if it fails.
        mImageLoader.get("http://cdn.media-host.example/" + listBerita.get(position).avatar, ImageLoader.getImageListener(holder.ivThumb, R.drawable.ic_action_loading, R.drawable.ic_action_eror));
        holder.ivThumb.setImageUrl("http://cdn.media-host.example/" + listBerita.get(position).avatar, mImageLoader);
        ScaleImage.getInstance().setScaleImageLand(context, holder.ivThumb);
        holder.tvTitle.setText(listBerita.get(position).name);
        holder.tvLike.setText(listBerita.get(position).like_count);
        holder.tvView.setText(listBerita.get(position).view_count);
        // position is fixed at bind time, and the click reports whatever item sits at that index
        // of listBerita when it is tapped.
        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemRecycleClickListener.ClickRecycle(listBerita.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return listBerita.size();
    }

    /**
     * Looks up every child view of item_hotmading once, when a card is created; onBindViewHolder
     * only fills them in.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivView, ivlike, ivVShare;
        private TextView tvLike;
        private TextView tvPost;
        private LinearLayout llParent;
        private TextView tvBerita;
        private TextView tvView;
        private TextView tvShare;
        private TextView tvDate;
        private TextView tvTitle;
        private NetworkImageView ivThumb;

        public Holder(View itemView) {
            super(itemView);
            ivView = (ImageView) itemView.findViewById(R.id.ivView);
            ivlike = (ImageView) itemView.findViewById(R.id.ivLike);
            tvLike = (TextView) itemView.findViewById(R.id.tvLike);
            ivVShare = (ImageView) itemView.findViewById(R.id.ivShare);
            tvPost = (TextView) itemView.findViewById(R.id.tvPost);
            llParent = (LinearLayout) itemView.findViewById(R.id.llParent);
            tvBerita = (TextView) itemView.findViewById(R.id.tvBerita);
            tvView = (TextView) itemView.findViewById(R.id.tvView);
            ivThumb = (NetworkImageView) itemView.findViewById(R.id.ivThumb);
            tvShare = (TextView) itemView.findViewById(R.id.tvShare);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
