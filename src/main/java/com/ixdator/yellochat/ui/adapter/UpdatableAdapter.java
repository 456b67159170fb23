/*
 * Lets whoever owns the data tell an adapter to reload its rows through onChange.
 */
package com.ixdator.yellochat.ui.adapter;

public interface UpdatableAdapter {
    void onChange();
}
