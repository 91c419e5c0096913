// Stand-in for io.realm.exceptions.RealmException.
package io.realm.exceptions;

/**
 * Only the message constructor is stubbed; Realm's class also accepts a cause.
 */
public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }
}
