package events;

import androidx.lifecycle.q_2;

import java.util.ArrayList;

/**
 * Subscriptions are held untyped in insertion order alongside the supplied lifecycle.
 */
public final class EventRegistry {
    public final q_2 lifecycle;
    public final ArrayList subscriptions = new ArrayList();

    public EventRegistry(q_2 lifecycle) {
        this.lifecycle = lifecycle;
    }
}
