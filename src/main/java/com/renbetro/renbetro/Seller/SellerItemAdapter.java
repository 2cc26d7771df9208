/*
 * Binds a seller's items to RecyclerView rows. It holds the full itemList and a filtered
 * filterList from which rows are drawn. filter matches names on a background thread and swaps
 * filterList on the UI thread. Each row shows the name, the note if present, a price badge for
 * items for sale, a popular badge, and the first image. The image is tried from Picasso's cache,
 * then from the network. Clicks are forwarded with a row position, which getShownItem maps back to
 * the filtered item.
 */
package com.renbetro.renbetro.Seller;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.RecyclerViewAnimator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SellerItemAdapter extends RecyclerView.Adapter<SellerItemAdapter.ViewHolder> {

    /**
     * The full list as passed to setItemList, held by reference and not copied. filter reads from
     * it.
     */
    private List<Item> itemList;
    /**
     * Rows shown. It starts empty, so getItemCount is 0 until setItemList is called.
     */
    private List<Item> filterList;
    private Activity mContext;
    private RecyclerViewAnimator mAnimator;
    private Picasso picasso;
    private OkHttpDownloader okHttpDownloader;
    private OkHttpClient okHttpClient;
    private OnItemClickListener mItemClickListener;

    /**
     * Only the item holder layout is clickable. The listener receives that view and the row's
     * layout position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView notes;
        private LinearLayout priceBadge;
        private LinearLayout popularBadge;
        private TextView price;
        private ImageView itemImg;
        private LinearLayout itemHolder;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name_id);
            notes = (TextView) view.findViewById(R.id.notes_id);
            itemImg = (ImageView) view.findViewById(R.id.inventory_id);
            priceBadge = (LinearLayout) view.findViewById(R.id.price_badge_id);
            price = (TextView) view.findViewById(R.id.item_price);
            popularBadge = (LinearLayout) view.findViewById(R.id.popular_badge_id);
            itemHolder = (LinearLayout) view.findViewById(R.id.item_holder_id);
            itemHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public SellerItemAdapter(Activity context, RecyclerView view) {
        this.mContext = context;
        filterList = new ArrayList<>();
        mAnimator = new RecyclerViewAnimator(view);
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * The item shown at a row position, which indexes filterList.
     */
    public Item getShownItem(int position) {
        return filterList.get(position);
    }

    /**
     * Resets the filter so every item is shown. It does not notify the RecyclerView, so the caller
     * must call notifyDataSetChanged.
     */
    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
        filterList.clear();
        filterList.addAll(this.itemList);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public SellerItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.seller_inventory_row, parent, false);
        SellerItemAdapter.ViewHolder vh = new SellerItemAdapter.ViewHolder(v);
        mAnimator.onCreateViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // position indexes filterList, not itemList.
        final Item item = filterList.get(position);
        holder.name.setText(item.getName());

        // Rows are recycled, so each branch sets visibility both ways. Otherwise a row would keep
        // the previous item's note or badge.
        if (!TextUtils.isEmpty(item.getNote())) {
            holder.notes.setVisibility(View.VISIBLE);
            holder.notes.setText(item.getNote());
        } else {
            holder.notes.setVisibility(View.GONE);
        }

        if (item.isForSale()) {
            holder.priceBadge.setVisibility(View.VISIBLE);
            // A price of 0 shows a string resource instead of "0.0". Other prices use
            // String.valueOf, so 12.5 shows "12.5" and 12 shows "12.0".
            if (item.getPrice() == 0f){
                holder.price.setText(mContext.getString(R.string.price_example));
            } else {
                holder.price.setText(String.valueOf(item.getPrice()));
            }
        } else{
            holder.priceBadge.setVisibility(View.GONE);
        }

        if (item.isPopular()) {
            holder.popularBadge.setVisibility(View.VISIBLE);
        } else {
            holder.popularBadge.setVisibility(View.GONE);
        }

        // Only the first image holder's picture is shown.
        if (item.getRealmList() != null && item.getRealmList().size() > 0) {
            final String url = item.getRealmList().first().getPublicIDurl();

            Picasso.with(mContext)
                    .load(Constant.imageURL(url))
                    .placeholder(R.drawable.form_photo_placeholder)
                    .error(R.drawable.form_photo_placeholder)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.itemImg, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext)
                                    .load(Constant.imageURL(url))
                                    .placeholder(R.drawable.form_photo_placeholder)
                                    .error(R.drawable.form_photo_placeholder)
                                    .into(holder.itemImg);
                        }
                    });
            // The bind animation runs only for rows that have an image.
            mAnimator.onBindViewHolder(holder.itemView, position);
        } else {
            // A recycled row may still show, or still be loading, the photo of its earlier item.
            Picasso.with(mContext).cancelRequest(holder.itemImg);
            holder.itemImg.setImageResource(R.drawable.form_photo_placeholder);
        }
    }

    /**
     * Does nothing until setItemList has been called. Matching is a case-insensitive substring
     * test on the name, so "bike" matches "Mountain Bike", and empty text restores every item.
     * Each call starts a new thread.
     */
    public void filter(final String text) {
        if (itemList == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Item> found = new ArrayList<>();
                if (TextUtils.isEmpty(text)) {
                    found.addAll(itemList);
                } else {
                    for (Item item : itemList) {
                        if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                            found.add(item);
                        }
                    }
                }
                // filterList is read by the RecyclerView, so it is changed only on the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterList.clear();
                        filterList.addAll(found);
                        notifyDataSetChanged();

                    }
                });
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        // filterList is set in the constructor, so this is its size: 0 before any items are set.
        return filterList != null ? filterList.size() : 0;
    }
}
