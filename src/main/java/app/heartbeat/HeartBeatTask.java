/*
 * Wraps a DefaultHeartBeatController so one of two of its static operations can run as a Callable,
 * with kind choosing which.
 */
package app.heartbeat;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

import java.util.concurrent.Callable;

public final class HeartBeatTask implements Callable {
    public final int kind;
    public final DefaultHeartBeatController controller;

    public HeartBeatTask(DefaultHeartBeatController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object call() {
        // Kind 0 calls b and any other value, negative ones included, calls a; both receive the
        // stored controller.
        switch (kind) {
            case 0:
                return DefaultHeartBeatController.b(controller);
            default:
                return DefaultHeartBeatController.a(controller);
        }
    }
}
