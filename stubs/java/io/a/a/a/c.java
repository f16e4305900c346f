// Stand-in for Fabric's entry point (io.a.a.a.c): a(context, kits) starts the given kits
// (Crashlytics). Crash reporting is not rebuilt, so it does nothing.
package io.a.a.a;

import android.content.Context;

public final class c {
    private c() {
    }

    public static void a(Context context, Object... kits) {
    }
}
