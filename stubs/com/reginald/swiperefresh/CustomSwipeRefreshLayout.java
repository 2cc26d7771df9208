// Stand-in for the CustomSwipeRefreshLayout library (com.reginald.swiperefresh.CustomSwipeRefreshLayout):
// pull the single child down to refresh.
package com.reginald.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one child. A drag that starts while the child is scrolled to its top moves the child down
 * by the drag distance times the resistance factor; releasing it once that offset reaches 64dp
 * starts a refresh: a spinner shows above the child and onRefresh is called. refreshComplete()
 * ends it (and does nothing when no refresh is running).
 */
public class CustomSwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final float threshold;
    private final ProgressBar spinner;
    private View target;
    private OnRefreshListener listener;
    private float resistanceFactor = 0.5f;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = getChildAt(0);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setResistanceFactor(float resistanceFactor) {
        this.resistanceFactor = resistanceFactor;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        spinner.setVisibility(GONE);
        target.setTranslationY(0);
    }

    private boolean canStartPull() {
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canStartPull()) {
            return false;
        }
        float offset = Math.max(0, (ev.getY() - downY) * resistanceFactor);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (offset >= threshold) {
                    refreshing = true;
                    target.setTranslationY(threshold);
                    spinner.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    target.setTranslationY(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                target.setTranslationY(0);
                return true;
        }
        return false;
    }
}
