package com.renbetro.renbetro.Doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renbetro.renbetro.Doodle.draw.SerializablePath;
import com.renbetro.renbetro.Doodle.draw.log.CanvasLogger;
import com.renbetro.renbetro.Doodle.draw.log.DebugCanvasLogger;
import com.renbetro.renbetro.Doodle.draw.log.NullCanvasLogger;
import com.renbetro.renbetro.Doodle.gestures.creator.GestureCreator;
import com.renbetro.renbetro.Doodle.gestures.creator.GestureCreatorListener;
import com.renbetro.renbetro.Doodle.gestures.scale.GestureScaler;
import com.renbetro.renbetro.Doodle.gestures.scale.ScalerListener;
import com.renbetro.renbetro.Doodle.gestures.scroller.GestureScroller;
import com.renbetro.renbetro.Doodle.gestures.scroller.ScrollerListener;

import java.util.ArrayList;

/**
 * Drawing surface over a background photo. One finger draws a stroke; two fingers zoom between
 * the config's minimum and maximum and scroll the canvas. The background and the strokes share
 * canvas coordinates, so strokes stay on the spot of the photo they were drawn on.
 */
public class DrawableView extends View implements ScrollerListener, GestureCreatorListener, ScalerListener {

    private static final String TAG = "DrawableView";

    private ArrayList<SerializablePath> paths = new ArrayList<SerializablePath>();
    private SerializablePath currentPath;
    private DrawableViewConfig config;

    private GestureCreator gestureCreator;
    private GestureScroller gestureScroller;
    private GestureScaler gestureScaler;
    private ScaleGestureDetector scaleDetector;

    private float scale = 1;
    private RectF viewPort = new RectF();
    private RectF canvasRect = new RectF();
    // Midpoint of the two fingers at the previous event, in view pixels.
    private float focusX;
    private float focusY;

    private Paint paint;
    private CanvasLogger canvasLogger;

    public DrawableView(Context context) {
        super(context);
        init();
    }

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureCreator = new GestureCreator(this);
        gestureScroller = new GestureScroller(this);
        gestureScaler = new GestureScaler(this);
        scaleDetector = new ScaleGestureDetector(getContext(), gestureScaler);
        // A double tap followed by a drag would zoom instead of drawing.
        scaleDetector.setQuickScaleEnabled(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // "adb shell setprop log.tag.DrawableView DEBUG" turns the canvas logging on.
        canvasLogger = Log.isLoggable(TAG, Log.DEBUG) ? new DebugCanvasLogger() : new NullCanvasLogger();
    }

    /**
     * The view keeps the config and reads colour and width from it when each stroke starts, and
     * the background on every draw.
     */
    public void setConfig(DrawableViewConfig config) {
        this.config = config;
        gestureCreator.setConfig(config);
        gestureScaler.setZoomRange(config.getMinZoom(), config.getMaxZoom());
        gestureScroller.setCanvasBounds(config.getCanvasWidth(), config.getCanvasHeight());
        invalidate();
    }

    /**
     * Removes the last finished stroke; does nothing when there is none.
     */
    public void undo() {
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            invalidate();
        }
    }

    /**
     * Returns a new bitmap the size of the background with the background and every finished
     * stroke drawn on it, unzoomed. The background must still be set in the config.
     */
    public Bitmap obtainBitmap() {
        Bitmap background = config.getBackGroundBitmap();
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        drawPaths(canvas);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            gestureCreator.cancel();
            float x = (event.getX(0) + event.getX(1)) / 2;
            float y = (event.getY(0) + event.getY(1)) / 2;
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Dragging both fingers right shows more of the canvas on the left.
                gestureScroller.scroll(focusX - x, focusY - y);
            }
            focusX = x;
            focusY = y;
        } else {
            gestureCreator.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gestureScroller.setViewBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(-viewPort.left, -viewPort.top);
        Bitmap background = config.getBackGroundBitmap();
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        drawPaths(canvas);
        if (currentPath != null) {
            drawPath(canvas, currentPath);
        }
        if (config.isShowCanvasBounds()) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1 / scale);
            canvas.drawRect(canvasRect, paint);
        }
        canvas.restore();
        canvasLogger.log(canvas, viewPort, canvasRect, scale);
    }

    private void drawPaths(Canvas canvas) {
        for (SerializablePath path : paths) {
            drawPath(canvas, path);
        }
    }

    private void drawPath(Canvas canvas, SerializablePath path) {
        paint.setColor(path.getColor());
        paint.setStrokeWidth(path.getWidth());
        canvas.drawPath(path, paint);
    }

    @Override
    public void onGestureCreated(SerializablePath serializablePath) {
        paths.add(serializablePath);
    }

    @Override
    public void onCurrentGestureChanged(SerializablePath currentGesture) {
        currentPath = currentGesture;
        invalidate();
    }

    @Override
    public void onScaleChange(float scale) {
        this.scale = scale;
        gestureCreator.setScale(scale);
        gestureScroller.zoom(scale, focusX, focusY);
    }

    @Override
    public void onCanvasChanged(RectF canvasRect) {
        this.canvasRect = canvasRect;
        invalidate();
    }

    @Override
    public void onViewPortChange(RectF viewPort) {
        this.viewPort = viewPort;
        gestureCreator.setViewPort(viewPort);
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        DrawableViewSaveState state = new DrawableViewSaveState(super.onSaveInstanceState());
        state.setPaths(new ArrayList<SerializablePath>(paths));
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        DrawableViewSaveState savedState = (DrawableViewSaveState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        paths = savedState.getPaths();
        invalidate();
    }
}
