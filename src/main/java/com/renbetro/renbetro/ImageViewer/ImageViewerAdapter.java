/*
 * Feeds a swipeable image pager from a list of FormPhoto entries, creating one zoomable image view
 * per page. Each page shows the photo's local bitmap when it has one. Otherwise it loads the
 * remote image for the photo's public id through the shared Universal Image Loader instance.
 */
package com.renbetro.renbetro.ImageViewer;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.Utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageViewerAdapter extends PagerAdapter {

	Activity mContext;
	ArrayList<FormPhoto> sliderBitmaps;
    ImageLoader imageLoader;
	
	public ImageViewerAdapter(Activity context, ArrayList<FormPhoto> bitmapHolders){
		mContext = context;
        this.sliderBitmaps = bitmapHolders;
        imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
        // A null list is treated as empty, so the pager shows no pages.
        if (sliderBitmaps == null) {
            return 0;
        } else {
            return sliderBitmaps.size();
        }
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// instantiateItem returns the page view itself as its key, so a page matches only its own
		// view.
		return v == ((ImageView) obj);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView imageView = new TouchImageView(mContext);
        FormPhoto photo = sliderBitmaps.get(position);
		if (sliderBitmaps.get(position).getBitmap() != null) {
			imageView.setImageBitmap(photo.getBitmap());
		} else if (imageLoader != null) {
            // Remote images are cached in memory and on disk, so swiping back to a page does not
            // fetch the image again.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(Constant.imageString(photo.getPublicId()), imageView, options);
		}
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

}
