// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric): with(context, kits) starts the
// given kits (Crashlytics). Crash reporting is not rebuilt, so it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Does nothing here, while Fabric's with() initializes each kit and returns the Fabric
     * instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
