/*
 * RecyclerView adapter for match rows, each showing an item's name, its condition and the first of
 * its images. Taps on the row body and on the dismiss button both go to one OnItemClickListener.
 * The listener receives the tapped view and the row's position, so it can tell the two actions
 * apart by the view. Images are read from Picasso's cache first and fetched from the network only
 * if that fails. Rows with no image show the placeholder.
 */
package com.renbetro.renbetro.Match;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Constant;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.ViewHolder> {

    private List<Item> itemList;
    private Context mContext;
    private OnItemClickListener mItemClickListener;

    public MatchAdapter(Context context){
        this.mContext = context;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * Only the reference is swapped; rows are redrawn once the caller notifies the adapter of the
     * change.
     */
    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public MatchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.mach_row, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final MatchAdapter.ViewHolder holder, int position) {

        final Item item = itemList.get(position);
        holder.name.setText(item.getName());
        holder.condition.setText(item.getPartConditionID());
        //load image
        if(item.getRealmList() != null && item.getRealmList().size() > 0){
            // Only the first stored URL is shown, even when the item has several images.
            URLHolder urlHolder = item.getRealmList().first();
            final String url = urlHolder.getPublicIDurl();
            // NetworkPolicy.OFFLINE serves the image only from the cache. A cache miss lands in
            // onError, which loads the same URL again with the default policy, allowing a network
            // fetch.
            Picasso.with(mContext).load(Constant.imageURL(url)).placeholder(R.drawable.form_photo_placeholder).error(R.drawable.form_photo_placeholder).networkPolicy(NetworkPolicy.OFFLINE).into(holder.itemImg, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso
                            .with(mContext)
                            .load(Constant.imageURL(url))
                            .placeholder(R.drawable.form_photo_placeholder)
                            .error(R.drawable.form_photo_placeholder)
                            .into(holder.itemImg);
                }
            });
        } else {
            // Any pending load for a recycled holder is cancelled, so an image from the previously
            // bound item cannot replace the placeholder.
            Picasso.with(mContext).cancelRequest(holder.itemImg);
            holder.itemImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.form_photo_placeholder));
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView name;
        private TextView condition;
        private ImageView itemImg;
        private LinearLayout itemHolder;
        private ImageButton dismissMatch;
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name_id);
            condition = (TextView)itemView.findViewById(R.id.condition_id);
            itemImg = (ImageView)itemView.findViewById(R.id.inventory_id);
            itemHolder = (LinearLayout)itemView.findViewById(R.id.item_holder_id);
            dismissMatch = (ImageButton)itemView.findViewById(R.id.cell_dismiss_id);
            itemHolder.setOnClickListener(this);
            dismissMatch.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The position is read at click time, so it reflects the current layout rather
                // than the position at bind time.
                mItemClickListener.onItemClick(v, getLayoutPosition());
            }

        }

    }

    private void setAnimation(View viewToAnimate, int position) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_bottom);
            viewToAnimate.startAnimation(animation);

    }


    @Override
    public int getItemCount() {
        // A list that was never set yields zero rows instead of an exception.
        return (itemList ==  null ? 0 : itemList.size());
    }
}
