/*
 * Wraps a NavDestination with its argument Bundle and ranking data, and gives entries a natural
 * ordering. compareTo hands off to compareEntries. compareEntries checks one criterion at a time
 * and returns at the first difference.
 */
package app.navigation;

import android.os.Bundle;

import androidx.navigation.NavDestination;

import t5.Intrinsics;

public final class NavEntry implements Comparable {
    public final Bundle arguments;
    public final int depth;
    public final NavDestination destination;
    public final int order;
    public final boolean primary;
    public final boolean sticky;

    public NavEntry(NavDestination destination, Bundle args, boolean primary, int depth, boolean sticky, int order) {
        Intrinsics.s(destination, "destination");
        this.destination = destination;
        this.arguments = args;
        this.primary = primary;
        this.depth = depth;
        this.sticky = sticky;
        this.order = order;
    }

    // Orders by primary flag, depth, argument count, sticky flag and finally insertion order.
    public final int compareEntries(NavEntry other) {
        Intrinsics.s(other, "other");
        boolean thisPrimary = this.primary;
        boolean otherPrimary = other.primary;
        if (thisPrimary && !otherPrimary) {
            return 1;
        }
        if (!thisPrimary && otherPrimary) {
            return -1;
        }
        int thisDepth = this.depth;
        // The difference is reduced to 1 or -1: depths 3 and 1 give 2, which returns 1.
        int depthDiff = thisDepth - other.depth;
        if (depthDiff > 0) {
            return 1;
        }
        if (depthDiff < 0) {
            return -1;
        }
        Bundle bundle = this.arguments;
        Bundle otherBundle = other.arguments;
        // An entry with arguments outranks one without; when both are null, the argument step is
        // skipped.
        if (bundle != null && otherBundle == null) {
            return 1;
        }
        if (bundle == null && otherBundle != null) {
            return -1;
        }
        // Only reached when both bundles are non-null, since the mixed cases have already
        // returned; the bundle with more keys ranks higher.
        if (bundle != null) {
            Intrinsics.p(otherBundle);
            int size = bundle.size() - otherBundle.size();
            if (size > 0) {
                return 1;
            }
            if (size < 0) {
                return -1;
            }
        }
        boolean thisSticky = this.sticky;
        boolean otherSticky = other.sticky;
        if (thisSticky && !otherSticky) {
            return 1;
        }
        // Falls through to order when both or neither are sticky; only a non-sticky entry against
        // a sticky one returns -1.
        if (thisSticky || !otherSticky) {
            // The raw order difference is returned, so orders 2 and 5 give -3.
            return this.order - other.order;
        }
        return -1;
    }

    @Override
    public final int compareTo(Object obj) {
        // The cast is unchecked, so comparing with anything other than a NavEntry throws
        // ClassCastException.
        return compareEntries((NavEntry) obj);
    }
}
