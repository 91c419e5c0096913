package events;

import owner.EventOwner;

/**
 * Pairs a callback with its owner so the subscription can be tied to that owner.
 */
public final class EventSubscription {

    public final EventCallback callback;
    public final EventOwner owner;

    public EventSubscription(EventOwner owner, EventCallback callback) {
        this.callback = callback;
        this.owner = owner;
    }
}
