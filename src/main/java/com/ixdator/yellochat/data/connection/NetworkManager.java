/*
 * Reports whether the system's active network is connected, asking ConnectivityManager afresh on
 * every getState call rather than caching. No active network, or one that exists but is not
 * connected yet, gives unavailable.
 */
package com.ixdator.yellochat.data.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdator.yellochat.data.Application;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkManager {

    private static NetworkManager instance;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
    }

    public NetworkState getState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return NetworkState.available;
        }
        return NetworkState.unavailable;
    }
}
