package x4;

import app.model.FeedSection;
import app.model.SortOrder;

/**
 * The home tabs in pager order: three feeds and two item lists.
 */
public enum HomeTab {
    /**
     * Declaration order is pager order. Each tab sets exactly one of the two fields, which the
     * adapter relies on.
     */
    TOPICS(FeedSection.TOPICS, null),
    PICKUPS(FeedSection.PICKUPS, null),
    NEWEST(null, SortOrder.NEWEST),
    RANKED(null, SortOrder.RANKED),
    STORE_PICKUPS(FeedSection.STORE_PICKUPS, null);

    public final FeedSection feedSection;
    public final SortOrder sortOrder;

    HomeTab(FeedSection feedSection, SortOrder sortOrder) {
        this.feedSection = feedSection;
        this.sortOrder = sortOrder;
    }
}
