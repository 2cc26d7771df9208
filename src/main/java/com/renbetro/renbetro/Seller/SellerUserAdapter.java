/*
 * Lists users in a RecyclerView, one seller_row per user, showing the full name and "@username".
 * The list is supplied by setUserList, and a null list shows no rows. Row taps are passed to an
 * OnItemClickListener along with the row's position. A RecyclerViewAnimator is hooked into both
 * view creation and binding to animate rows.
 */
package com.renbetro.renbetro.Seller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.RecyclerViewAnimator;

import java.util.List;

public class SellerUserAdapter extends RecyclerView.Adapter<SellerUserAdapter.ViewHolder> {

    private List<User> userList;
    private OnItemClickListener mItemClickListener;
    private Context mContext;
    private RecyclerViewAnimator mAnimator;

    public SellerUserAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mAnimator = new RecyclerViewAnimator(recyclerView);
    }

    public void setUserList(List<User> userList){
        // Only stores the reference; the caller must notify the adapter for the change to show.
        this.userList = userList;
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public SellerUserAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.seller_row, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // The animator is given each new row view before the view is first bound.
        mAnimator.onCreateViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SellerUserAdapter.ViewHolder viewHolder, int position) {
        User user = userList.get(position);
        viewHolder.fullName.setText(user.getFullName());
        // The username is shown with an @ prefix, as in the seller toolbar.
        viewHolder.username.setText("@".concat(user.getUsername()));
        // Binding passes the position so the animator can animate each row as it is bound.
        mAnimator.onBindViewHolder(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // Before setUserList is called, the list is null and counts as zero rows.
        if(userList == null) return 0;
        return userList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener{
        private LinearLayout itemHolder;
        private TextView fullName;
        private TextView username;

        public ViewHolder(View itemView) {
            super(itemView);
            itemHolder = (LinearLayout) itemView.findViewById(R.id.item_holder_id);
            fullName = (TextView) itemView.findViewById(R.id.fullname_id);
            username = (TextView) itemView.findViewById(R.id.username_id);
            // Only the item_holder_id layout takes clicks, so that is the view handed to the
            // listener.
            itemHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener set, taps are ignored.
            if (mItemClickListener != null) {
                // getLayoutPosition gives the position as currently laid out on screen.
                mItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
