/*
 * Binds inventory items to RecyclerView rows: name, optional note, price and popular badges, and a
 * thumbnail. Each bound row loads the item's first photo through Picasso, trying the offline cache
 * before the network. Rows animate through a RecyclerViewAnimator when created and when bound. Row
 * taps and the edit and delete buttons all call one OnItemClickListener with the row position, and
 * the listener tells them apart by the view passed in.
 */
package com.renbetro.renbetro.Inventory;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.RecyclerViewAnimator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.ViewHolder>{


    private Activity mContext;
    private OnItemClickListener mItemClickListener;
    private RecyclerViewAnimator mAnimator;
    /**
     * Null until setItemList is called, and until then the adapter reports zero rows.
     */
    private List<Item> itemList;

    //Constructor
    public InventoryAdapter(Activity context, RecyclerView recyclerView)  {
        mContext = context;
        mAnimator = new RecyclerViewAnimator(recyclerView);
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        // Only replaces the reference. The RecyclerView is not notified from here, so the caller
        // refreshes it.
        this.itemList = itemList;
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inventory_row, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        mAnimator.onCreateViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Item item = itemList.get(position);

        holder.name.setText(item.getName());

        // The note view is GONE when the note is empty, so rows without notes collapse.
        if (!TextUtils.isEmpty(item.getNote())) {
            holder.notes.setVisibility(View.VISIBLE);
            holder.notes.setText(item.getNote());
        } else {
            holder.notes.setVisibility(View.GONE);
        }

        // The price badge is INVISIBLE, not GONE, when the item is not for sale, so it keeps its
        // space in the layout.
        if (item.isForSale()) {
            holder.priceBadge.setVisibility(View.VISIBLE);
            // A zero price shows the price_example string instead of "$0". Any other price is
            // shown with a "$" prefix.
            if (item.getPrice() == 0) {
                holder.price.setText(mContext.getString(R.string.price_example));
            } else {
                holder.price.setText("$" + item.getPrice());
            }
        } else {
            holder.priceBadge.setVisibility(View.INVISIBLE);
        }

        // The popular badge appears only for items that are both popular and for sale.
        if (item.isPopular() && item.isForSale()) {
            holder.popularBadge.setVisibility(View.VISIBLE);
        } else {
            holder.popularBadge.setVisibility(View.GONE);
        }

        // Loading image: try the offline cache first, then the network
        if (item.getRealmList() != null && item.getRealmList().size() > 0) {
            // Only the first stored photo is used as the thumbnail.
            final String url = item.getRealmList().first().getPublicIDurl();

            // The first attempt reads only Picasso's cache. If the image is not cached, onError
            // retries the same URL with the default policy, which may use the network.
            Picasso.with(mContext).load(Constant.imageURL(url))
                    .placeholder(R.drawable.form_photo_placeholder)
                    .error(R.drawable.form_photo_placeholder)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.itemImg, new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError() {
                            Picasso.with(mContext).load(Constant.imageURL(url))
                                    .placeholder(R.drawable.form_photo_placeholder)
                                    .error(R.drawable.form_photo_placeholder)
                                    .into(holder.itemImg);
                        }
                    });
        } else {
            // A recycled row may still show, or be loading, the photo of the item it held before.
            Picasso.with(mContext).cancelRequest(holder.itemImg);
            holder.itemImg.setImageResource(R.drawable.form_photo_placeholder);
        }
        // Called on every bind, so recycled rows are passed to the animator again with their new
        // position.
        mAnimator.onBindViewHolder(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    /*
     *  Binds the row views and forwards clicks to the item click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView notes;
        private ImageView itemImg;
        private LinearLayout priceBadge;
        private TextView price;
        private LinearLayout popularBadge;
        private Button edit;
        private Button remove;
        private LinearLayout itemHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name_id);
            notes = (TextView) itemView.findViewById(R.id.notes_id);
            itemImg = (ImageView) itemView.findViewById(R.id.inventory_id);
            priceBadge = (LinearLayout) itemView.findViewById(R.id.price_badge_id);
            price = (TextView) itemView.findViewById(R.id.item_price);
            popularBadge = (LinearLayout) itemView.findViewById(R.id.popular_badge_id);
            edit = (Button) itemView.findViewById(R.id.cell_edit_id);
            remove = (Button) itemView.findViewById(R.id.cell_delete_id);
            itemHolder = (LinearLayout) itemView.findViewById(R.id.item_holder_id);

            // All three clickable views share this handler, so each reports the same row position.
            itemHolder.setOnClickListener(this);
            remove.setOnClickListener(this);
            edit.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The listener receives the tapped view and the row's layout position. With no
                // listener set, taps do nothing.
                mItemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }
}
