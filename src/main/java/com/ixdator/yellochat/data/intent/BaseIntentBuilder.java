package com.ixdator.yellochat.data.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Builds an intent for the given class; with no class the intent is left without a component.
 */
public class BaseIntentBuilder<T extends BaseIntentBuilder<?>> {

    private final Context context;

    private final Class<?> cls;

    public BaseIntentBuilder(Context context, Class<?> cls) {
        this.context = context;
        this.cls = cls;
    }

    public Intent build() {
        if (cls == null) {
            return new Intent();
        }
        return new Intent(context, cls);
    }
}
