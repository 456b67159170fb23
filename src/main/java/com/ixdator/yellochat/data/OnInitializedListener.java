/*
 * A single no-argument callback, onInitialized, under the shared manager marker interface.
 */
package com.ixdator.yellochat.data;

public interface OnInitializedListener extends BaseManagerInterface {
    public void onInitialized();
}
