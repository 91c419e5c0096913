/*
 * Single-method callback that receives an event payload as an untyped Object.
 */
package events;

public interface EventCallback {
    void onEvent(Object obj);
}
