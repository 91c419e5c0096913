package api;

import org.json.JSONObject;

/**
 * One answer of the shop API: its JSON object.
 */
public final class Event {
    public final JSONObject body;

    /**
     * The JSON object is held by reference; later changes to it show here.
     */
    public Event(JSONObject body) {
        this.body = body;
    }
}
