/*
 * Holds a contact's resource items keyed by resource name and caches the highest-ranked one. put
 * and remove change only the map, so updateBest must be called afterwards for getBest to reflect
 * them. updateBest keeps the item that compares greatest, and an empty map leaves best null.
 */
package com.ixdator.yellochat.data.roster;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ResourceContainer {

    private final Map<String, ResourceItem> resourceItems;

    private ResourceItem best;

    public ResourceContainer() {
        resourceItems = new HashMap<String, ResourceItem>();
        best = null;
    }

    ResourceItem getBest() {
        return best;
    }

    void updateBest() {
        String bestKey = null;
        ResourceItem bestItem = null;
        for (Map.Entry<String, ResourceItem> entry : resourceItems.entrySet()) {
            final String key = entry.getKey();
            final ResourceItem resourceItem = entry.getValue();

            if (bestItem == null) {
                bestItem = resourceItem;
                bestKey = key;
                continue;
            }

            final int comparing = resourceItem.compareTo(bestItem);
            // On a tie the lexicographically larger key wins, for example equal items under "a"
            // and "b" pick "b", so the result does not depend on HashMap iteration order.
            if (comparing > 0 || (comparing == 0 && key.compareTo(bestKey) > 0)) {
                bestItem = resourceItem;
                bestKey = key;
            }
        }
        best = bestItem;
    }

    ResourceItem get(String resource) {
        return resourceItems.get(resource);
    }

    void put(String resource, ResourceItem item) {
        resourceItems.put(resource, item);
    }

    void remove(String resource) {
        resourceItems.remove(resource);
    }

    Collection<ResourceItem> getResourceItems() {
        // A read-only view of the live values, so it reflects later put and remove calls.
        return Collections.unmodifiableCollection(resourceItems.values());
    }
}
