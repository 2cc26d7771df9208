package com.renbetro.renbetro.Doodle.draw.log;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Receives the canvas with its viewport, canvas rectangle and scale for diagnostics.
 */
public interface CanvasLogger {
    void log(Canvas canvas, RectF viewPort, RectF canvasRect, float scale);
}
