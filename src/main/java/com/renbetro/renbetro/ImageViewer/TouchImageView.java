package com.renbetro.renbetro.ImageViewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for full-screen photos. The image starts fitted and centred; pinching zooms it up to
 * MAX_ZOOM times that size and one finger pans it. The image never leaves a gap at an edge it
 * overflows, and stays centred along a side it does not fill.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;

    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    // Zoom relative to the fitted size, from 1 to MAX_ZOOM.
    private float zoom = 1f;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    /**
     * A new image (setImageBitmap, or the image loader finishing) starts fitted again.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - scale * drawable.getIntrinsicWidth()) / 2,
                (getHeight() - scale * drawable.getIntrinsicHeight()) / 2);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The image loader may not have delivered the picture yet.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (dragging) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        fixTranslation();
                    }
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                // A finger went down or up: the next one-finger move starts a new drag.
                dragging = false;
                break;
        }
        setImageMatrix(matrix);
        return true;
    }

    private void fixTranslation() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float dx = fixTrans(values[Matrix.MTRANS_X], getWidth(), getDrawable().getIntrinsicWidth() * scale);
        float dy = fixTrans(values[Matrix.MTRANS_Y], getHeight(), getDrawable().getIntrinsicHeight() * scale);
        matrix.postTranslate(dx, dy);
    }

    /**
     * The shift that brings an image edge back to the view edge, or centres an image smaller than
     * the view. E.g. view 100, image 150 at offset 10 gives -10.
     */
    private float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    /**
     * True when zoomed in with more of the image beyond that side: direction < 0 asks about the
     * left edge, direction > 0 about the right one. Unzoomed it is always false, so the pager
     * takes the swipe.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoom <= 1f) {
            return false;
        }
        matrix.getValues(values);
        float left = values[Matrix.MTRANS_X];
        float right = left + getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (direction < 0) {
            return left < -1;
        }
        return right > getWidth() + 1;
    }
}
