/*
 * Builds intents whose data URI path carries a user and an optional accept value after the
 * segments the account builder adds, and reads them back by position: user at index 1, accept at
 * index 2.
 */
package com.ixdator.yellochat.data.intent;

import android.content.Context;
import android.content.Intent;

public class EntityIntentBuilder extends BaseAccountIntentBuilder<EntityIntentBuilder> {

    private String user;
    private String accept;

    public EntityIntentBuilder(Context context, Class<?> cls) {
        super(context, cls);
    }

    public EntityIntentBuilder setUser(String user) {
        this.user = user;
        return this;
    }

    public EntityIntentBuilder setAccept(String accept) {
        this.accept = accept;
        return this;
    }

    @Override
    void preBuild() {
        super.preBuild();
        // With no user, accept is dropped too; a user needs an earlier segment at index 0, so
        // building without one throws IllegalStateException.
        if (user != null) {
            if (getSegmentCount() == 0) {
                throw new IllegalStateException();
            }
            addSegment(user);
            if (accept != null) {
                addSegment(accept);
            }
        }
    }

    public static String getUser(Intent intent) {
        return getSegment(intent, 1);
    }

    public static String getAccept (Intent intent) {
        return getSegment (intent, 2);
    }

}
