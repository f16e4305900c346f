/*
 * Reads the active network from the system ConnectivityManager and turns it into a type code. A
 * missing service, no active network, or a network not yet connected all map to NETWORK_NONE.
 */
package com.dalnolia.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int NETWORK_NONE = -1;

    /**
     * The ConnectivityManager type of the connected network, or NETWORK_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }
}
