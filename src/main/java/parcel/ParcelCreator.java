/*
 * One Parcelable.Creator for all of the app's models, choosing the model by the kind given to its
 * constructor (5 to 14). The two group models, kinds 7 and 12, read their lists by creating a
 * nested ParcelCreator for the element kind, which reads from the same parcel position. newArray
 * returns a typed array for the same kind.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.galletor.tabioapp.model.Coupon;
import com.galletor.tabioapp.model.FeedItem;
import com.galletor.tabioapp.model.FilterGroup;
import com.galletor.tabioapp.model.Item;
import com.galletor.tabioapp.model.ItemFilter;
import com.galletor.tabioapp.model.ItemFilterItem;
import com.galletor.tabioapp.model.Menu;
import com.galletor.tabioapp.model.MenuGroup;
import com.galletor.tabioapp.model.Notification;
import com.galletor.tabioapp.model.Store;

import java.util.ArrayList;

import app.model.Brand;
import app.model.FeedSection;
import app.model.Gender;
import app.model.ProductType;

/**
 * The Parcelable.Creator of the app's models, keyed by model: each reads the fields in the order
 * that the model's writeToParcel writes them.
 */
@SuppressWarnings("rawtypes")
public final class ParcelCreator implements Parcelable.Creator {

    private final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 5:
                // Coupon is read as an int then nine strings. The order matters: Java evaluates
                // constructor arguments left to right, so each read takes the next field from the
                // parcel.
                return new Coupon(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
                        in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
            case 6:
                // The first string must name a FeedSection constant, or valueOf throws.
                return new FeedItem(FeedSection.valueOf(in.readString()), in.readString(), in.readString(),
                        in.readString(), in.readString());
            case 7: {
                String title = in.readString();
                ArrayList<ItemFilterItem> items = null;
                // A zero int marks a null list. Otherwise the next int is the element count,
                // followed by that many records. For example, 1, then 2, then two (string, int)
                // pairs gives a two-element list.
                if (in.readInt() != 0) {
                    int count = in.readInt();
                    items = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        // Kind 10 reads exactly one ItemFilterItem, a string and an int, leaving
                        // the parcel at the start of the next element.
                        items.add((ItemFilterItem) new ParcelCreator(10).createFromParcel(in));
                    }
                }
                return new FilterGroup(title, items);
            }
            case 8:
                // Item is read as three strings, four ints, two ints taken as booleans (non-zero
                // means true), a string, then a flag. A flag of 0 gives a null Integer; otherwise
                // one more int holds the value.
                return new Item(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(),
                        in.readInt(), in.readInt(), in.readInt() != 0, in.readInt() != 0, in.readString(),
                        in.readInt() == 0 ? null : in.readInt());
            case 9:
                // Each enum is preceded by a presence flag: 0 leaves it null and reads no string,
                // while any other value means the next string is the constant's name.
                return new ItemFilter(in.readInt() == 0 ? null : Gender.valueOf(in.readString()),
                        in.readInt() == 0 ? null : Brand.valueOf(in.readString()),
                        in.readInt() == 0 ? null : ProductType.valueOf(in.readString()));
            case 10:
                return new ItemFilterItem(in.readString(), in.readInt() != 0);
            case 11:
                return new Menu(in.readString(), in.readString(), in.readString(),
                        in.readInt() == 0 ? null : in.readInt());
            case 12: {
                String title = in.readString();
                ArrayList<Menu> menus = null;
                // Uses the same null flag and count layout as case 7, with each Menu element read
                // through kind 11.
                if (in.readInt() != 0) {
                    int count = in.readInt();
                    menus = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        menus.add((Menu) new ParcelCreator(11).createFromParcel(in));
                    }
                }
                return new MenuGroup(title, menus);
            }
            case 13:
                return new Notification(in.readString(), in.readString(), in.readString());
            case 14:
                // Store is read as an int, three strings, two doubles, two strings, a boolean int,
                // two strings, a flagged nullable int, then four strings.
                return new Store(in.readInt(), in.readString(), in.readString(), in.readString(), in.readDouble(),
                        in.readDouble(), in.readString(), in.readString(), in.readInt() != 0, in.readString(),
                        in.readString(), in.readInt() == 0 ? null : in.readInt(), in.readString(), in.readString(),
                        in.readString(), in.readString());
            default:
                throw new IllegalStateException("no model for " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 5: return new Coupon[size];
            case 6: return new FeedItem[size];
            case 7: return new FilterGroup[size];
            case 8: return new Item[size];
            case 9: return new ItemFilter[size];
            case 10: return new ItemFilterItem[size];
            case 11: return new Menu[size];
            case 12: return new MenuGroup[size];
            case 13: return new Notification[size];
            // Kind 14 and any kind not listed above both get a Store array; unlike
            // createFromParcel, this method throws nothing.
            default: return new Store[size];
        }
    }
}
