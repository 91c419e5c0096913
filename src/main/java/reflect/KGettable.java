package reflect;

import functions.ItemClickCallback;

/**
 * a property whose value is obtained through get with one argument
 */
public interface KGettable extends KPropertyBase, ItemClickCallback {
    Object get(Object obj);
}
