package com.galletor.tabioapp;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import api.ApiClient;
import app.ui.BeaconLogListener;
import app.model.UserAccount;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.w_2;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver;
import io.tangerine.beaconreceiver.android.sdk.application.LocationManager;

/**
 * The application: sets up the user store (one user row), analytics, and holds the state the
 * screens share (last location, location permission, subscriptions).
 */
public class AppController extends Application {
    /**
     * Set first thing in onCreate; it is null before the application is created.
     */
    public static AppController instance;

    public Location lastLocation;
    public Location f;
    public Integer g;
    public Object h;
    public int authorizationStatus;
    public FirebaseAnalytics firebaseAnalytics;
    public BeaconReceiver beaconReceiver;
    public final CompositeDisposable disposables = new CompositeDisposable();
    private boolean beaconScanStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Realm has to be set up before any store is opened, including the one currentUser reads
        // below.
        Realm.init(this);
        w_2 realm = w_2.L();
        // The app keeps exactly one user row; it is made on the first start.
        if (ApiClient.currentUser(realm) == null) {
            realm.J(r -> r.insert(new UserAccount()));
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Under the same lock as c() and startBeaconScanning, so they never see the receiver half
        // set up.
        synchronized (this) {
            beaconReceiver = BeaconReceiver.getInstance(this, new BeaconLogListener());
            beaconReceiver.setLocationManager(new LocationManager(this));
        }
        // A user signed in on an earlier run gets the services here, without a new login.
        c();
    }

    /** After a login from activity: the signed-in user is handed to the services. */
    public void a(Activity activity) {
        // activity is not used; the current user is read again from the store.
        c();
    }

    /**
     * After the user changed: a signed-in user's id is handed to analytics and the beacon SDK, which scans
     * while a member is signed in: from the app's start or the login (a logout stops it and clears its user id).
     */
    public void c() {
        UserAccount user = ApiClient.currentUser(w_2.L());
        if (user != null && user.isLoggedIn()) {
            firebaseAnalytics.setUserId(user.galletorId);
            synchronized (this) {
                // The start is skipped only when a scan was already started for this same user id.
                boolean scanning = beaconScanStarted && user.galletorId.equals(beaconReceiver.getAppUserId());
                beaconReceiver.setAppUserId(user.galletorId);
                if (!scanning) {
                    // Set before the post, so a second call for the same user does not queue a
                    // second start.
                    beaconScanStarted = true;
                    // The SDK starts its scan from a thread with a Looper; answers arrive on io threads.
                    new Handler(Looper.getMainLooper()).post(this::startBeaconScanning);
                }
            }
        }
    }

    /**
     * synchronized so it never runs while c() holds the receiver.
     */
    private synchronized void startBeaconScanning() {
        Resources resources = getResources();
        beaconReceiver.initialize(resources.getInteger(R.integer.beacon_application_id), resources.getInteger(R.integer.beacon_developer_id),
                resources.getInteger(R.integer.beacon_service_id), false, true);
        beaconReceiver.startScanning();
    }
}
