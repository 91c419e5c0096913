/*
 * Immutable pairing of an ActivityResultContract with the callback to invoke; both references are
 * stored exactly as passed, including null.
 */
package events;

import androidx.activity.result.contract.ActivityResultContract;

public final class EventSubscription {

    public final EventCallback callback;
    public final ActivityResultContract owner;

    public EventSubscription(ActivityResultContract owner, EventCallback callback) {
        this.callback = callback;
        this.owner = owner;
    }
}
