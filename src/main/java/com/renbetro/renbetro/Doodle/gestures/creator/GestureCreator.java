package com.renbetro.renbetro.Doodle.gestures.creator;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.renbetro.renbetro.Doodle.DrawableViewConfig;
import com.renbetro.renbetro.Doodle.draw.SerializablePath;

/**
 * Turns one-finger touches into strokes. Touch points are mapped from view pixels to canvas
 * coordinates through the current scale and viewport. Colour and width are read from the config
 * when a stroke starts.
 */
public class GestureCreator {
    private final GestureCreatorListener listener;
    private DrawableViewConfig config;
    private SerializablePath currentPath;
    private float scale = 1;
    private RectF viewPort = new RectF();

    public GestureCreator(GestureCreatorListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        float x = event.getX() / scale + viewPort.left;
        float y = event.getY() / scale + viewPort.top;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new SerializablePath();
                currentPath.setColor(config.getStrokeColor());
                currentPath.setWidth(config.getStrokeWidth());
                currentPath.saveMoveTo(x, y);
                listener.onCurrentGestureChanged(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger left over from a pinch moves without a stroke; it draws nothing.
                if (currentPath != null) {
                    currentPath.saveQuadTo(x, y);
                    listener.onCurrentGestureChanged(currentPath);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.saveQuadTo(x, y);
                    listener.onGestureCreated(currentPath);
                    cancel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
    }

    /**
     * Drops the stroke in progress, e.g. when a second finger starts a pinch.
     */
    public void cancel() {
        currentPath = null;
        listener.onCurrentGestureChanged(null);
    }

    public void setConfig(DrawableViewConfig config) {
        this.config = config;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setViewPort(RectF viewPort) {
        this.viewPort = viewPort;
    }
}
