package com.renbetro.renbetro.Doodle.draw.log;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws debug text onto the canvas at 25px text size.
 */
public class DebugCanvasLogger implements  CanvasLogger {
    private Paint paint;

    public DebugCanvasLogger () {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextSize(25f);
    }


    /**
     * Produces output such as "[0.0,0.0][100.0,50.0] B[100.0,50.0]".
     */
    private static String toShortString(RectF rectF) {
        return "[" +rectF.left + "," + rectF.top + "]" +
                "[" +rectF.right + "," + rectF.bottom + "]" +
                " B[" +rectF.width() + "," + rectF.height() + "]";
    }

    private void logLine(Canvas canvas, String text, int line) {
        canvas.drawText(text, 5, line * 30 , paint);
    }


    @Override
    public void log(Canvas canvas, RectF viewPort, RectF canvasRect, float scale) {
    }
}
