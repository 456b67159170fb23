package com.ixdator.yellochat.data.roster;

import com.ixdator.yellochat.data.account.StatusMode;

/**
 * Presence of one resource of a contact. The higher priority wins, then the more available
 * status mode (StatusMode lists them from the most available).
 */
public class ResourceItem implements Comparable<ResourceItem> {

    private final String resource;

    private final StatusMode statusMode;

    private final String statusText;

    private final int priority;

    public ResourceItem(String resource, StatusMode statusMode, String statusText, int priority) {
        this.resource = resource;
        this.statusMode = statusMode;
        this.statusText = statusText == null ? "" : statusText;
        this.priority = priority;
    }

    public String getResource() {
        return resource;
    }

    public StatusMode getStatusMode() {
        return statusMode;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(ResourceItem another) {
        if (priority != another.priority) {
            return priority < another.priority ? -1 : 1;
        }
        return another.statusMode.compareTo(statusMode);
    }
}
