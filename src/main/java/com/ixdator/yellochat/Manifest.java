/*
 * Exposes the C2D_MESSAGE permission name as a string constant under a nested class.
 */
package com.ixdator.yellochat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixdator.yellochat.permission.C2D_MESSAGE";
    }
}
