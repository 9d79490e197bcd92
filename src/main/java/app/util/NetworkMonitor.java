/*
 * Wraps one ConnectivityManager default-network callback that passes onAvailable and onLost to a
 * Listener and drops the Network argument. start registers the callback and release unregisters
 * it. The started flag records whether registration succeeded, so release does nothing before a
 * successful start, and a second release does nothing either.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Tells a listener when the device's default network comes up or goes away.
 */
public class NetworkMonitor {

    /** Called on a background thread when the default network changes. */
    public interface Listener {
        void onAvailable();

        void onLost();
    }

    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback callback;
    /**
     * True only between a successful registration and the next release.
     */
    private boolean started;

    public NetworkMonitor(Context context, Listener listener) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onAvailable();
            }

            @Override
            public void onLost(Network network) {
                listener.onLost();
            }
        };
    }

    public void start() {
        try {
            // A failed registration is logged and leaves started false, so release will not try to
            // unregister.
            connectivityManager.registerDefaultNetworkCallback(callback);
            started = true;
        } catch (RuntimeException ex) {
            ErrorLog.logException(ex);
        }
    }

    public void release() {
        if (!started) return;
        started = false;
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (RuntimeException ex) {
            ErrorLog.logException(ex);
        }
    }
}
