package app.auth;

import app.model.UserAccount;

/**
 * Supplies the account that a response should be merged into. (Not named getUser: Android's
 * Context has a hidden getUser() that activities would clash with.)
 */
public interface UserProvider {
    public abstract UserAccount getUserAccount();
}
