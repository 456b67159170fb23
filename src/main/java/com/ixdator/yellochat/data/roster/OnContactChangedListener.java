/*
 * Callback through which UI listeners receive the collection of entities whose contact data
 * changed.
 */
package com.ixdator.yellochat.data.roster;

import com.ixdator.yellochat.data.BaseUIListener;
import com.ixdator.yellochat.data.entity.BaseEntity;

import java.util.Collection;

public interface OnContactChangedListener extends BaseUIListener {

    void onContactsChanged(Collection<BaseEntity> entities);
}
