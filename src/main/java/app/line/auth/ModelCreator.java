/*
 * One Parcelable.Creator serves fifteen parcelable types, chosen by the integer given at
 * construction. Values 0 to 3 build LINE SDK auth objects, 4 builds an OpenChatRoomInfo and 5 to
 * 13 build app models; any other value builds a Store. Each branch reads fields strictly by
 * position, so its reads must mirror the order in which the object was written; moving a read
 * shifts every later field. newArray uses the same numbering, so the two switches must change
 * together.
 */
package app.line.auth;

import app.model.Brand;
import app.model.FeedSection;
import app.model.Gender;
import app.model.ProductType;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.internal.pkce.PKCECode;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;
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

import t5.Intrinsics;

public final class ModelCreator implements Parcelable.Creator {
    /**
     * Chooses the type both methods produce; any value outside 0 to 13 produces a Store.
     */
    public final int type;
    public ModelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Loop counter for the two list-reading branches; only one branch runs per call, so it
        // starts at 0 each time.
        int i = 0;
        switch (this.type) {
            case 0:
                return new LineAuthenticationConfig(parcel);
            case 1:
                return new LineAuthenticationParams(parcel);
            case 2:
                return new LineLoginResult(parcel);
            case 3:
                return new PKCECode(parcel);
            case 4:
                Intrinsics.t(parcel, "in");
                // The two strings are read in constructor argument order.
                return new OpenChatRoomInfo(parcel.readString(), parcel.readString());
            case 5:
                Intrinsics.s(parcel, "parcel");
                // An int followed by nine strings, read positionally.
                return new Coupon(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
            case 6:
                Intrinsics.s(parcel, "parcel");
                // The section is stored as its enum name; valueOf throws if that name is null or
                // unknown.
                return new FeedItem(FeedSection.valueOf(parcel.readString()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
            case 7:
                Intrinsics.s(parcel, "parcel");
                String filterGroupName = parcel.readString();
                ArrayList filterItems = null;
                // A nonzero int marks a present list and is followed by its size and that many
                // entries, so 1, 2, A, B gives a two-element list. A zero leaves filterItems null,
                // which is distinct from an empty list.
                if (parcel.readInt() != 0) {
                    int filterItemCount = parcel.readInt();
                    filterItems = new ArrayList(filterItemCount);
                    while (i != filterItemCount) {
                        // Each element is read through ItemFilterItem's own creator, consuming its
                        // fields in turn.
                        filterItems.add(ItemFilterItem.CREATOR.createFromParcel(parcel));
                        i++;
                    }
                }
                return new FilterGroup(filterGroupName, filterItems);
            case 8:
                Intrinsics.s(parcel, "parcel");
                // Booleans travel as ints, where nonzero means true. The last Integer is preceded
                // by a presence int, and its value is read only when that int is nonzero, so 0
                // reads no further int.
                return new Item(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readString(), parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null);
            case 9:
                Intrinsics.s(parcel, "parcel");
                // Each enum has a presence int first: zero gives null and skips the name string;
                // otherwise the name follows.
                return new ItemFilter(parcel.readInt() == 0 ? null : Gender.valueOf(parcel.readString()), parcel.readInt() == 0 ? null : Brand.valueOf(parcel.readString()), parcel.readInt() != 0 ? ProductType.valueOf(parcel.readString()) : null);
            case 10:
                Intrinsics.s(parcel, "parcel");
                // One string, then an int flag where nonzero means true.
                return new ItemFilterItem(parcel.readString(), parcel.readInt() != 0);
            case 11:
                Intrinsics.s(parcel, "parcel");
                // The trailing nullable Integer uses the same presence-int layout as in Item.
                return new Menu(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null);
            case 12:
                Intrinsics.s(parcel, "parcel");
                String menuGroupName = parcel.readString();
                ArrayList menus = null;
                if (parcel.readInt() != 0) {
                    // Same flag-then-count layout as the filter list, reading Menu entries through
                    // Menu.CREATOR.
                    int menuCount = parcel.readInt();
                    menus = new ArrayList(menuCount);
                    while (i != menuCount) {
                        menus.add(Menu.CREATOR.createFromParcel(parcel));
                        i++;
                    }
                }
                return new MenuGroup(menuGroupName, menus);
            case 13:
                Intrinsics.s(parcel, "parcel");
                // Three strings, read positionally.
                return new Notification(parcel.readString(), parcel.readString(), parcel.readString());
            default:
                Intrinsics.s(parcel, "parcel");
                // Sixteen fields are read in this order: an int, three strings, two doubles, two
                // strings, a boolean int, two strings, an optional Integer with a presence int,
                // then four strings.
                return new Store(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble(), parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readString(), parcel.readString(), parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : (Integer) null, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new LineAuthenticationConfig[i];
            case 1:
                return new LineAuthenticationParams[i];
            case 2:
                return new LineLoginResult[i];
            case 3:
                return new PKCECode[i];
            case 4:
                return new OpenChatRoomInfo[i];
            case 5:
                return new Coupon[i];
            case 6:
                return new FeedItem[i];
            case 7:
                return new FilterGroup[i];
            case 8:
                return new Item[i];
            case 9:
                return new ItemFilter[i];
            case 10:
                return new ItemFilterItem[i];
            case 11:
                return new Menu[i];
            case 12:
                return new MenuGroup[i];
            case 13:
                return new Notification[i];
            default:
                return new Store[i];
        }
    }
}
