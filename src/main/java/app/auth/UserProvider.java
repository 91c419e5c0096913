package app.auth;

import app.model.UserAccount;

/**
 * Supplies the account that a response should be merged into.
 */
public interface UserProvider {
    public abstract UserAccount getUser();
}
