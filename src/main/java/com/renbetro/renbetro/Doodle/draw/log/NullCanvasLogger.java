package com.renbetro.renbetro.Doodle.draw.log;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A CanvasLogger whose log ignores all its arguments and draws nothing.
 */
public class NullCanvasLogger implements CanvasLogger {
    @Override
    public void log(Canvas canvas, RectF viewPort, RectF canvasRect, float scale) {}
}
