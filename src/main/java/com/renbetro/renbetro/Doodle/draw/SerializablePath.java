package com.renbetro.renbetro.Doodle.draw;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stroke. Path keeps no state that Java serialization can write, so the points are kept here
 * too, with the stroke colour and width, and loadPathPointsAsQuadTo rebuilds the geometry from
 * them after deserialization.
 */
public class SerializablePath extends Path implements Serializable {
    private ArrayList<float[]> pathPoints = new ArrayList<float[]>();
    private int color;
    private float width;

    /**
     * Starts the stroke at (x, y).
     */
    public void saveMoveTo(float x, float y) {
        pathPoints.add(new float[]{x, y});
        moveTo(x, y);
    }

    /**
     * Extends the stroke to (x, y). The curve runs through the previous point as control point to
     * the midpoint of the two, which smooths the corners between touch samples.
     */
    public void saveQuadTo(float x, float y) {
        float[] previous = pathPoints.get(pathPoints.size() - 1);
        pathPoints.add(new float[]{x, y});
        quadTo(previous[0], previous[1], (previous[0] + x) / 2, (previous[1] + y) / 2);
    }

    /**
     * Clears the geometry and draws the saved points again the way saveMoveTo and saveQuadTo did.
     */
    public void loadPathPointsAsQuadTo() {
        reset();
        float[] first = pathPoints.get(0);
        moveTo(first[0], first[1]);
        for (int i = 1; i < pathPoints.size(); i++) {
            float[] previous = pathPoints.get(i - 1);
            float[] point = pathPoints.get(i);
            quadTo(previous[0], previous[1], (previous[0] + point[0]) / 2, (previous[1] + point[1]) / 2);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
