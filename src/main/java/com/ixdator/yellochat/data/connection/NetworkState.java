package com.ixdator.yellochat.data.connection;

public enum NetworkState {

    /**
     * A network is connected.
     */
    available,

    /**
     * No network.
     */
    unavailable
}
