// Stand-in for Google Play services' precondition helper com.google.android.gms.common.internal.af:
// a(Object, String) is a null check.
package com.google.android.gms.common.internal;

public final class af {
    private af() {
    }

    public static void a(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }
}
