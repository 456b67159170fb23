package com.ixdator.yellochat.data.entity;

import android.provider.BaseColumns;

import com.ixdator.yellochat.data.AbstractTable;

/**
 * Table whose rows belong to an account and a user.
 */
public abstract class AbstractEntityTable extends AbstractTable {

    public interface Fields extends BaseColumns {

        String ACCOUNT = "account";

        String USER = "user";
    }
}
