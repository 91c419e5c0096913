/*
 * Names the two feed sort orders with display labels; the static block fills a label-keyed map,
 * sized for at least 16 entries, in declaration order.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

import util.Maps;

public enum SortOrder {
    NEWEST("新着"),
    RANKED("ランキング");

    public final String label;

    SortOrder(String label) {
        this.label = label;
    }

    static {
        // The index by label is built but not kept.
        SortOrder[] sortOrders = values();
        int capacity = Maps.mapCapacity(sortOrders.length);
        int initialCapacity = capacity < 16 ? 16 : capacity;
        Map<String, SortOrder> labelIndex = new LinkedHashMap<>(initialCapacity);
        for (SortOrder sortOrder : sortOrders) {
            // A repeated label would replace the earlier entry.
            labelIndex.put(sortOrder.label, sortOrder);
        }
    }

}
