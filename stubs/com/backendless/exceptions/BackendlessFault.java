/*
 * Stand-in for the Backendless Android SDK 3.x fault: the error text of a failed call.
 */
package com.backendless.exceptions;

public class BackendlessFault {
    private final String message;

    public BackendlessFault(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BackendlessFault{ message: '" + message + "' }";
    }
}
