/*
 * Full-screen pager activity that shows a list of photos, starting at a chosen page, and keeps a
 * position counter up to date. The photos come from the intent, or from the static list when the
 * intent carries none. The adapter then builds the pages from that list.
 */
package com.renbetro.renbetro.ImageViewer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.R;

import java.util.ArrayList;

public class ImageViewerSliderActivity extends AppCompatActivity {

	private ImageViewerAdapter adapterView;
    private TextView imgCounter;
	private ArrayList<FormPhoto> bitmapsToShow;
    /**
     * Fallback source read in onCreate when the intent has no "form_photo" list, so in that case
     * it must be assigned before the activity starts.
     */
    public static ArrayList<FormPhoto> bitmapsStatic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.image_slider_activity);
        imgCounter = (TextView)findViewById(R.id.image_counter_id);

		ImageViewPager viewPager = (ImageViewPager)findViewById(R.id.viewPageAndroid);
        bitmapsToShow = getIntent().getParcelableArrayListExtra("form_photo");
        if (bitmapsToShow == null) {
            bitmapsToShow = bitmapsStatic;
        }
        // Defaults to the first page when no position is passed.
        int positionToShow = getIntent().getIntExtra("position_to_show", 0);
		adapterView = new ImageViewerAdapter(this,bitmapsToShow);
		viewPager.setAdapter(adapterView);
        viewPager.setCurrentItem(positionToShow);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shows a 1-based counter, so position 2 in a five-photo list reads "3 of 5".
                imgCounter.setText((position + 1) + " of " + bitmapsToShow.size());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void closeView(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
