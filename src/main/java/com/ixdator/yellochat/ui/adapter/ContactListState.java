/*
 * Enumerates three states, declared as offline, then connecting, then online.
 */
package com.ixdator.yellochat.ui.adapter;

public enum ContactListState
{
    offline,
    connecting,
    online
}
