package com.galletor.tabioapp;

import android.app.Activity;
import android.app.Application;
import android.location.Location;

import com.google.firebase.analytics.FirebaseAnalytics;

import api.ApiClient;
import app.ui.BeaconLogListener;
import app.model.UserAccount;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.w_2;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver;

/**
 * The application: sets up the user store (one user row), analytics, and holds the state the
 * screens share (last location, location permission, subscriptions).
 */
public class AppController extends Application {
    public static AppController instance;

    public Location lastLocation;
    public Location f;
    public Integer g;
    public Object h;
    public int authorizationStatus;
    public FirebaseAnalytics firebaseAnalytics;
    public BeaconReceiver beaconReceiver;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        w_2 realm = w_2.L();
        // The app keeps exactly one user row; it is made on the first start.
        if (ApiClient.currentUser(realm) == null) {
            realm.J(r -> r.insert(new UserAccount()));
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        synchronized (this) {
            beaconReceiver = BeaconReceiver.getInstance(this, new BeaconLogListener());
        }
        c();
    }

    /** After a login from activity: the signed-in user is handed to the services. */
    public void a(Activity activity) {
        c();
    }

    /** After the user changed: a signed-in user's id is handed to analytics and the beacon SDK. */
    public void c() {
        UserAccount user = ApiClient.currentUser(w_2.L());
        if (user != null && user.isLoggedIn()) {
            firebaseAnalytics.setUserId(user.galletorId);
            synchronized (this) {
                beaconReceiver.setAppUserId(user.galletorId);
            }
        }
    }
}
