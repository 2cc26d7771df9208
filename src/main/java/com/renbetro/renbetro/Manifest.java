package com.renbetro.renbetro;

/**
 * Permission name constants under the app's own package prefix.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission used for Android Push Notifications
         */
        public static final String C2D_MESSAGE = "com.renbetro.renbetro.permission.C2D_MESSAGE";
    }
}
