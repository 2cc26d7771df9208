// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric): starts the given kits once per process.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Holds the kits of the process. The first call of {@link #with} starts its kits; later calls
 * return the same instance.
 */
public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext());
                Log.d("Fabric", "Started " + kit.getClass().getSimpleName());
            }
        }
        return singleton;
    }
}
