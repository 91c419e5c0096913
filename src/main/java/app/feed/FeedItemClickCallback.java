package app.feed;

import app.callback.ItemClickCallback;

import com.galletor.tabioapp.model.FeedItem;

/**
 * Told which feed row was tapped.
 */
public interface FeedItemClickCallback extends ItemClickCallback<FeedItem> {
}
