package com.renbetro.renbetro.Doodle.gestures.scroller;

import android.graphics.RectF;

/**
 * Keeps the viewport, the part of the canvas the view shows, inside the canvas. It is sized by the
 * view and the zoom factor; scrolling moves it by view pixels.
 */
public class GestureScroller {
    private final ScrollerListener listener;
    private final RectF canvasRect = new RectF();
    private final RectF viewPort = new RectF();
    private float viewWidth;
    private float viewHeight;
    private float scale = 1;

    public GestureScroller(ScrollerListener listener) {
        this.listener = listener;
    }

    public void setCanvasBounds(int width, int height) {
        canvasRect.set(0, 0, width, height);
        listener.onCanvasChanged(canvasRect);
        update(viewPort.left, viewPort.top);
    }

    public void setViewBounds(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        update(viewPort.left, viewPort.top);
    }

    /**
     * Moves the viewport by (dx, dy) view pixels, e.g. dx 30 at zoom 2 moves it 15 canvas units
     * right.
     */
    public void scroll(float dx, float dy) {
        update(viewPort.left + dx / scale, viewPort.top + dy / scale);
    }

    /**
     * Changes the zoom so that the canvas point under (focusX, focusY) stays where it is on screen.
     */
    public void zoom(float newScale, float focusX, float focusY) {
        float left = viewPort.left + focusX / scale - focusX / newScale;
        float top = viewPort.top + focusY / scale - focusY / newScale;
        scale = newScale;
        update(left, top);
    }

    private void update(float left, float top) {
        float width = viewWidth / scale;
        float height = viewHeight / scale;
        left = Math.max(0, Math.min(left, canvasRect.width() - width));
        top = Math.max(0, Math.min(top, canvasRect.height() - height));
        viewPort.set(left, top, left + width, top + height);
        listener.onViewPortChange(viewPort);
    }
}
