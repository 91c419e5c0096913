package com.galletor.tabioapp.membership;

import api.ApiClient;
import app.model.UserAccount;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.realm.w_2;
import shopserver.ShopApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** The stand-in shop server on a free port, member hanako signed in, requests run in line. */
public final class SignedInMember extends ExternalResource {
    public ShopApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new ShopApiServer(ShopApiServer.findDataDir());
        // The address returned by start() is passed on through this property. after() clears it so
        // no later test reaches a stopped server.
        System.setProperty("shop.api.url", server.start());
        // Work scheduled on io() runs on the calling thread, so each request and its result finish
        // before the test continues.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        w_2 realm = w_2.L();
        UserAccount user = ApiClient.currentUser(realm);
        realm.J(r -> {
            user.setGalletorId("1000000000001");
            user.setToken("token-hanako");
            user.setRefreshToken("refresh-hanako");
        });
        // Gender and birth date were registered on an earlier start (ProfileActivity is not asked for again).
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galletor.tabioapp", 0).edit().putBoolean("alreadyUpdateGenderAndBirthday", true).commit();
    }

    @Override
    protected void after() {
        // Reverses before(): the scheduler hook comes off, the server stops, then its address is
        // cleared.
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty("shop.api.url");
    }
}
