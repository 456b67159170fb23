package com.ixdator.yellochat.data.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Puts the account as the first path segment, where getAccount reads it back.
 */
public class BaseAccountIntentBuilder<T extends BaseAccountIntentBuilder<?>> extends SegmentIntentBuilder<T> {

    private String account;

    public BaseAccountIntentBuilder(Context context, Class<?> cls) {
        super(context, cls);
    }

    public T setAccount(String account) {
        this.account = account;
        return (T) this;
    }

    @Override
    void preBuild() {
        super.preBuild();
        // Added first, so the account is segment 0 ahead of any subclass segments.
        if (account != null) {
            addSegment(account);
        }
    }

    public static String getAccount(Intent intent) {
        return getSegment(intent, 0);
    }
}
