/*
 * A single no-argument callback, onClose, under the shared manager marker interface.
 */
package com.ixdator.yellochat.data;

public interface OnCloseListener extends BaseManagerInterface {
    public void onClose();
}
