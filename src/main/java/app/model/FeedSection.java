/*
 * Names the three feed sections with their display labels, and its static block fills a
 * label-keyed map, sized for at least 16 entries, in declaration order.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

import util.Maps;

public enum FeedSection {
    TOPICS("ニュース"),
    PICKUPS("特集"),
    STORE_PICKUPS("ショップ");

    public final String label;

    FeedSection(String label) {
        this.label = label;
    }

    static {
        // The index by label is built but not kept.
        FeedSection[] feedSections = values();
        int capacity = Maps.mapCapacity(feedSections.length);
        int initialCapacity = capacity < 16 ? 16 : capacity;
        Map<String, FeedSection> labelIndex = new LinkedHashMap<>(initialCapacity);
        for (FeedSection feedSection : feedSections) {
            // A repeated label would overwrite the earlier entry.
            labelIndex.put(feedSection.label, feedSection);
        }
    }
}
