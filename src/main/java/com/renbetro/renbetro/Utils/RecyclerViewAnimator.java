package com.renbetro.renbetro.Utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides list rows up into place. The rows of the first screenful come in one after another;
 * after that, rows bound beyond the last animated position slide in as the list scrolls. Every
 * row ends at translationY 0.
 */
public class RecyclerViewAnimator {

    private static final int DURATION = 400;
    private static final int ROW_DELAY = 70;

    private final RecyclerView recyclerView;
    private final int slideDistance;
    private boolean firstScreenful = true;
    private int nextDelay = 0;
    private int lastAnimatedPosition = -1;

    public RecyclerViewAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.slideDistance = recyclerView.getResources().getDisplayMetrics().heightPixels;
    }

    public void onCreateViewHolder(View itemView) {
        if (!firstScreenful) {
            return;
        }
        if (nextDelay == 0) {
            // The first screenful is created in one layout pass, so it is over once this runs.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    firstScreenful = false;
                }
            });
        }
        slideIn(itemView, nextDelay);
        nextDelay += ROW_DELAY;
    }

    public void onBindViewHolder(View itemView, int position) {
        if (position <= lastAnimatedPosition) {
            return;
        }
        if (!firstScreenful) {
            slideIn(itemView, 0);
        }
        lastAnimatedPosition = position;
    }

    private void slideIn(View itemView, int delay) {
        itemView.setTranslationY(slideDistance);
        itemView.animate()
                .translationY(0)
                .setStartDelay(delay)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
