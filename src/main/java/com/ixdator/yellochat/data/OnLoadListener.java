/*
 * A single no-argument callback, onLoad, under the shared manager marker interface.
 */
package com.ixdator.yellochat.data;

public interface OnLoadListener extends BaseManagerInterface {
    public void onLoad();
}
