// Stand-in for the Fabric SDK (io.fabric.sdk.android): the base type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A feature started once by {@link Fabric#with}.
 */
public abstract class Kit {

    protected abstract void onStart(Context context);
}
