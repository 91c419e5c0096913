/*
 * Posts a MainEvent carrying the stored eventId to the default EventBus each time it runs, on
 * whichever thread runs it.
 */
package app.ui;

import events.MainEvent;

import org.greenrobot.eventbus.EventBus;

public final class PostEventRunnable implements Runnable {
    public final int eventId;

    public PostEventRunnable(int eventId) {
        this.eventId = eventId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EventBus.getDefault().post(new MainEvent(this.eventId));
    }
}
