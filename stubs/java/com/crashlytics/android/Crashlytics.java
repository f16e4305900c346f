// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics) handed to Fabric: empty.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty in this stub, while the real Crashlytics kit reports crashes.
 */
public class Crashlytics extends Kit<Void> {
}
