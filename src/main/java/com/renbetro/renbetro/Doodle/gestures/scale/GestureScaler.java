/*
 * Folds each pinch step's factor from a ScaleGestureDetector into one running zoom, clamps it, and
 * calls the ScalerListener only when the clamped value changes.
 */
package com.renbetro.renbetro.Doodle.gestures.scale;

import android.view.ScaleGestureDetector;

/**
 * Keeps the zoom factor between the minimum and maximum zoom while a pinch changes it, and reports
 * every change.
 */
public class GestureScaler implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScalerListener listener;
    /**
     * The range starts at 1 to 1, so until setZoomRange is called every pinch stays at scale 1 and
     * nothing is reported.
     */
    private float minZoom = 1;
    private float maxZoom = 1;
    private float scale = 1;

    public GestureScaler(ScalerListener listener) {
        this.listener = listener;
    }

    public void setZoomRange(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply across events: scale 1.5 times a factor of 2 gives 3, which a maximum
        // of 2.5 clips to 2.5.
        float newScale = Math.max(minZoom, Math.min(scale * detector.getScaleFactor(), maxZoom));
        if (newScale != scale) {
            scale = newScale;
            listener.onScaleChange(scale);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
