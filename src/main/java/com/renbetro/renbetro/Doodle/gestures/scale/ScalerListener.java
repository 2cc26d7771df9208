package com.renbetro.renbetro.Doodle.gestures.scale;

/**
 * Callback that receives the new scale value when it changes.
 */
public interface ScalerListener {
    void onScaleChange(float scale);
}
