package com.renbetro.renbetro.Doodle;

import android.graphics.Bitmap;

/**
 * Settings of a DrawableView. The view keeps this object and reads it when it is used, so a stroke
 * colour set after setConfig applies to the next stroke.
 */
public class DrawableViewConfig {
    private int strokeColor;
    private float strokeWidth;
    private boolean showCanvasBounds;
    private float minZoom;
    private float maxZoom;
    private int canvasWidth;
    private int canvasHeight;
    private Bitmap backGroundBitmap;

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isShowCanvasBounds() {
        return showCanvasBounds;
    }

    public void setShowCanvasBounds(boolean showCanvasBounds) {
        this.showCanvasBounds = showCanvasBounds;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    /**
     * Null once invalidateBitmap has been called.
     */
    public Bitmap getBackGroundBitmap() {
        return backGroundBitmap;
    }

    /**
     * The photo drawn under the strokes, at the canvas origin.
     */
    public void setBackGroundBitmap(Bitmap backGroundBitmap) {
        this.backGroundBitmap = backGroundBitmap;
    }

    /**
     * Drops the reference to the background so the caller can recycle it; the view then draws
     * the strokes alone.
     */
    public void invalidateBitmap() {
        backGroundBitmap = null;
    }
}
