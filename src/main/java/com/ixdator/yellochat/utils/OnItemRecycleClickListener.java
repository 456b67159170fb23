/*
 * Callback passing the HotBeritaParcel of a clicked list item to its listener.
 */
package com.ixdator.yellochat.utils;

import com.ixdator.yellochat.data.model.HotBeritaParcel;

public interface OnItemRecycleClickListener {
    void ClickRecycle(HotBeritaParcel hotBeritaParcel);
}
