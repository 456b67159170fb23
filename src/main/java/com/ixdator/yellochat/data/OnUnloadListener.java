/*
 * A single no-argument callback, onUnload, under the shared manager marker interface.
 */
package com.ixdator.yellochat.data;

public interface OnUnloadListener extends BaseManagerInterface {
    public void onUnload();
}
