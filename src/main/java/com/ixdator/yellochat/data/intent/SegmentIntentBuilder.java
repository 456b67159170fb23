/*
 * Collects path segments on a builder and, at build time, runs the preBuild hook so subclasses can
 * append theirs, then stores all segments as the path of the intent's data URI. The static readers
 * pull them back by position from a received intent's URI.
 */
package com.ixdator.yellochat.data.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SegmentIntentBuilder<T extends SegmentIntentBuilder<?>> extends BaseIntentBuilder<T> {

    private final List<String> segments = new ArrayList<String>();

    public SegmentIntentBuilder(Context context, Class<?> cls) {
        super(context, cls);
    }

    protected int getSegmentCount() {
        return segments.size();
    }

    public T addSegment(String segment) {
        segments.add(segment);
        return (T) this;
    }

    void preBuild() {
    }

    @Override
    public Intent build() {
        // Must run before the path is assembled, since subclasses add their segments here.
        preBuild();
        Intent intent = super.build();
        Uri.Builder builder = new Uri.Builder();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        Uri uri = builder.build();
        // round-trip the built uri through its string form
        uri = Uri.parse(uri.toString());
        intent.setData(uri);
        return intent;
    }

    static List<String> getSegments(Intent intent) {
        Uri uri = intent.getData();
        return uri == null ? Collections.<String>emptyList() : uri.getPathSegments();
    }

    public static String getSegment(Intent intent, int i) {
        String segment = null;
        Uri uri = intent.getData();
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            // Returns null when the intent has no data or fewer than i+1 segments; for example,
            // two segments and i=2 gives null.
            if (segments.size() > i) {
                segment = segments.get(i);
            }
        }
        return segment;
    }

}
