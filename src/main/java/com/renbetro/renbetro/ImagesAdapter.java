/*
 * RecyclerView adapter for photo thumbnails, with two modes chosen by setWhiteBorder. The preview
 * mode uses a white-bordered layout with no delete button; the other uses row_photo and a visible
 * delete button. The row count comes from imgsCount rather than the list size. Positions past the
 * list show a placeholder tagged "unloaded". Each photo shows its in-memory bitmap when present,
 * or else loads it with Picasso from Constant.imageURL(publicId). setSetWhiteBorder must be called
 * before any holders are created, since the layout and delete button are fixed at creation.
 */
package com.renbetro.renbetro;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renbetro.renbetro.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    private OnItemClickListener mItemClickListener;

    /**
     * Inner non-static class, so it reads the adapter's mContext, setWhiteBorder and
     * mItemClickListener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView photo;

        private ImageButton deletePhoto;

        public ViewHolder(View view) {
            super(view);

            photo = (ImageView) view.findViewById(R.id.form_photo);
            photo.setScaleType(ImageView.ScaleType.FIT_XY);


            if (setWhiteBorder) {
                photo.setBackground(ContextCompat.getDrawable(mContext, R.drawable.white_border));
                photo.setPadding(2, 2, 2, 2);
            }

            photo.setOnClickListener(this);

            // deletePhoto is looked up only in non-border mode and stays null otherwise, which is
            // why every use below checks setWhiteBorder first.
            if (!setWhiteBorder){
                deletePhoto = (ImageButton) view.findViewById(R.id.delete_button);
                deletePhoto.setOnClickListener(this);
            }
        }


        @Override
        public void onClick(View v) {
            // The photo and the delete button share this callback, so the listener must inspect v
            // to tell them apart; without a listener, taps are ignored.
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(v, this.getLayoutPosition());
        }
    }

    private Context mContext;

    private ArrayList<FormPhoto> photoList;

    private boolean setWhiteBorder = false;


    /**
     * Number of rows to show, set separately from photoList; e.g. imgsCount 5 with 3 photos gives
     * 3 photos and 2 placeholder slots.
     */
    private int imgsCount;


    public ImagesAdapter(Context mContext, ArrayList<FormPhoto> photoList) {
        this.mContext = mContext;
        this.photoList = photoList;
    }

    public void setImgsCount(int imgsCount) {
        this.imgsCount = imgsCount;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setSetWhiteBorder(boolean setWhiteBorder) {
        this.setWhiteBorder = setWhiteBorder;
    }




    @Override
    public int getItemCount() {
        return imgsCount;
    }

    @Override
    public int getItemViewType(int position){
        // A single view type; the layout choice depends only on setWhiteBorder.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // Layout choice follows the mode: row_imgs_preview for the bordered preview, row_photo for
        // editable rows.
        if (setWhiteBorder)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_imgs_preview, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_photo, parent, false);


        return new ViewHolder(itemView);


    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Throws for positions beyond the list, which the catch below turns into a placeholder
            // slot.
            FormPhoto photo = photoList.get(position);
            if (photo.getBitmap()!=null){
                holder.photo.setImageBitmap(photo.getBitmap());
                if (!setWhiteBorder)
                    holder.deletePhoto.setVisibility(View.VISIBLE);
                // The "loaded"/"unloaded" tag records whether the cell holds a real photo, so
                // other code can check the view.
                holder.photo.setTag("loaded");
            }
            else {
                // Picasso loads asynchronously and downsizes the remote image to 100 by 100 before
                // display.
                Picasso.with(mContext).load(Constant.imageURL(photo.getPublicId())).resize(100, 100).into(holder.photo);
                if (!setWhiteBorder)
                    holder.deletePhoto.setVisibility(View.VISIBLE);
                holder.photo.setTag("loaded");

            }
        } catch (IndexOutOfBoundsException e) {
            // Empty slots hide the delete button, so there is nothing to delete.
            if (!setWhiteBorder)
                holder.deletePhoto.setVisibility(View.GONE);

            Picasso.with(mContext).load(R.drawable.form_photo_placeholder).into(holder.photo);
            holder.photo.setTag("unloaded");
        }
    }

}
