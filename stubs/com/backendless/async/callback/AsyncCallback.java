/*
 * Stand-in for the Backendless Android SDK 3.x callback interface: the stand-in delivers both
 * methods on the main thread.
 */
package com.backendless.async.callback;

import com.backendless.exceptions.BackendlessFault;

public interface AsyncCallback<T> {
    void handleResponse(T response);

    void handleFault(BackendlessFault fault);
}
