package com.ixdator.yellochat.data;

/**
 * Failure of a network operation, described by a string resource shown to the user.
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int resourceId;

    public NetworkException(int resourceId) {
        super();
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
