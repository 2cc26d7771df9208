package com.renbetro.renbetro.Doodle.gestures.creator;

import com.renbetro.renbetro.Doodle.draw.SerializablePath;

/**
 * Callbacks for a finished SerializablePath and for each change to the path in progress.
 */
public interface GestureCreatorListener {
    void onGestureCreated(SerializablePath serializablePath);

    void onCurrentGestureChanged(SerializablePath currentGesture);
}
