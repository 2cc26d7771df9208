package com.renbetro.renbetro.Doodle.gestures.scroller;

import android.graphics.RectF;

/**
 * Callbacks that receive the updated canvas rectangle and viewport rectangle.
 */
public interface ScrollerListener {
    void onCanvasChanged(RectF canvasRect);

    void onViewPortChange(RectF viewPort);
}
