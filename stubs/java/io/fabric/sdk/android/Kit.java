// Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit), the type of what Fabric.with starts: empty.
package io.fabric.sdk.android;

/**
 * Declares nothing here, while Fabric's Kit declares getIdentifier(), getVersion() and
 * doInBackground().
 */
public abstract class Kit<Result> {
}
