/*
 * Pairs a given Lifecycle with a mutable, untyped list of subscriptions that starts empty.
 */
package events;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

public final class EventRegistry {
    public final Lifecycle lifecycle;
    public final ArrayList subscriptions = new ArrayList();

    public EventRegistry(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
