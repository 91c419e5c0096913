package app.items;

import app.callback.ItemClickCallback;

import com.galletor.tabioapp.model.Item;

/**
 * Told which item row was tapped.
 */
public interface ItemListCallback extends ItemClickCallback<Item> {
}
