/*
 * A single no-argument callback, onClear, under the shared manager marker interface.
 */
package com.ixdator.yellochat.data;

public interface OnClearListener extends BaseManagerInterface {
    public void onClear();
}
