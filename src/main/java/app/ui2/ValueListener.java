/*
 * Callback receiving a key together with its values passed as one string.
 */
package app.ui2;

public interface ValueListener {

    void onValues(String key, String values);

}
