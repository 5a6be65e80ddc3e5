/*
 * Asks the system ConnectivityManager for the active network. It returns true only when such a
 * network exists and reports itself connected, and false when there is no active network.
 */
package eu.evvoza.iptv.arabictv.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection that is up.
 */
public class ConnectionChecker {

    private Context context;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
