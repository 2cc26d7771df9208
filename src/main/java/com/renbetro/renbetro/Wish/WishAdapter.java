/*
 * Binds a list of wishes to RecyclerView rows inflated from wish_row, showing the name, condition
 * label, a match badge and the first photo. The list comes from setItemList and is read at each
 * bind. Clicks on a row's edit, remove, image or body views go to one OnItemClickListener with the
 * row position, which must tell the four apart by the view it receives. A RecyclerViewAnimator
 * built on the same RecyclerView is given each created view, and each bound view with its
 * position.
 */
package com.renbetro.renbetro.Wish;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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

public class WishAdapter extends RecyclerView.Adapter<WishAdapter.ViewHolder> {

    /**
     * Null until setItemList is called; getItemCount reports null as zero rows, so no bind reads
     * it before then.
     */
    private List<Wish> wishList ;

    private Context mContext;
    private OnItemClickListener mItemClickListener;
    private RecyclerViewAnimator mAnimator;

    public WishAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mAnimator = new RecyclerViewAnimator(recyclerView);
    }

    public List<Wish> getItemList() {
        return wishList;
    }

    /**
     * Only swaps the reference; it does not notify the RecyclerView.
     */
    public void setItemList(List<Wish> itemList) {
        this.wishList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    @Override
    public WishAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        mAnimator.onCreateViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final WishAdapter.ViewHolder holder, final int position) {
        Wish wish = wishList.get(position);
        holder.name.setText(wish.getName());
        // Shows the label form, so a stored "repro" appears as "Reproduction".
        holder.condition.setText(wish.getPartConditionID());
        if (wish.getMatchingEnabled()) {
            // Singular only for exactly one: "1" gives "1 match", while "0" and "4" give "0
            // matches" and "4 matches". parseInt throws on a count that is not a decimal integer.
            String matcString = " matches";
            if (Integer.parseInt(wish.getMatchesCount()) == 1) {
                 matcString = " match";
            }
            holder.matchHolder.setVisibility(View.VISIBLE);
            holder.matchesCount.setText(wish.getMatchesCount().concat(matcString));
            // A positive count gets the blue pair of colours and zero gets the gray pair; each
            // branch sets both views, so a recycled row never keeps the previous wish's colours.
            if (Integer.parseInt(wish.getMatchesCount()) > 0 ){
                holder.bell.setBackgroundColor(ContextCompat.getColor(mContext, R.color.leftBlue));
                holder.matchHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rightBlue));
            } else {
                holder.bell.setBackgroundColor(ContextCompat.getColor(mContext, R.color.leftGray));
                holder.matchHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorHint));

            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without
            // matching keep the same layout.
            holder.matchHolder.setVisibility(View.INVISIBLE);
        }

        if (wish.getRealmList() != null && wish.getRealmList().size() > 0) {
            // Only the first photo is shown. The first load uses the OFFLINE policy and reads
            // Picasso's caches only; if that fails, onError loads the same URL again from the
            // network, with the placeholder also shown on error.
            final String url = wish.getRealmList().first().getPublicIDurl();
            Picasso.with(mContext).load(Constant.imageURL(url)).fit().placeholder(R.drawable.form_photo_placeholder).networkPolicy(NetworkPolicy.OFFLINE).into(holder.itemImg, new Callback() {
                @Override
                public void onSuccess() {

                }
                @Override
                public void onError() {
                    Picasso.with(mContext).load(Constant.imageURL(url)).fit().placeholder(R.drawable.form_photo_placeholder).error(R.drawable.form_photo_placeholder).into(holder.itemImg);
                }});
        } else {
            // Cancelling stops an earlier load on this recycled view from finishing later and
            // replacing the placeholder.
            Picasso.with(mContext).cancelRequest(holder.itemImg);
            holder.itemImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.form_photo_placeholder));
        }

        mAnimator.onBindViewHolder(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return wishList == null ? 0 : wishList.size();
    }
    /**
     * Non-static so onClick can reach the adapter's listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Button edit;
        private Button remove;
        private TextView condition;
        private TextView name;
        private TextView matchesCount;
        private ImageView itemImg;
        private ImageView bell;
        private LinearLayout matchHolder;
        private LinearLayout holderView;

        public ViewHolder(final View view) {
            super(view);

            this.condition =  (TextView) view.findViewById(R.id.condition_id);
            this.bell =  (ImageView) view.findViewById(R.id.bell);
            this.name =  (TextView) view.findViewById(R.id.name_id);
            this.itemImg =  (ImageView) view.findViewById(R.id.inventory_id);
            this.edit = (Button) view.findViewById(R.id.cell_edit_id);
            this.remove = (Button) view.findViewById(R.id.cell_delete_id);
            this.matchHolder = (LinearLayout) view.findViewById(R.id.match_badge_id);
            this.matchesCount = (TextView) view.findViewById(R.id.maches_count_id);
            this.holderView = (LinearLayout) view.findViewById(R.id.item_holder_id);

            // The four views share this one handler.
            remove.setOnClickListener(this);
            edit.setOnClickListener(this);
            itemImg.setOnClickListener(this);
            holderView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // Clicks before a listener is set are dropped; getLayoutPosition gives the row's
            // position at click time, not the one it was bound with.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }
}
