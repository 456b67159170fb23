/*
 * A single no-argument callback, onWipe, under the shared manager marker interface.
 */
package com.ixdator.yellochat.data;

public interface OnWipeListener extends BaseManagerInterface {
    public void onWipe();
}
