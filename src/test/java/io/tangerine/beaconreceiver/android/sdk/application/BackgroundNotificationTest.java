/*
 * Runs the beacon receiver SDK against the beacon test server with the app process marked as
 * cached, so that actions for detected beacons come out as system notifications. setUp starts the
 * server and binds the service, and tearDown stops both. scanningInTheBackground registers a host
 * listener and lowers the process importance before any scan. The tests follow a tap intent into
 * NotificationActivity and on to a view intent, and check that each tap intent carries the id it
 * was posted under. They also check that the in-app dialog stack keeps each entry's notifyId and
 * that the cancel action removes one notification.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.NotificationIntentService;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRWebViewDialog;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationTest {
    /**
     * The Robolectric application, used for system services, shared preferences and started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconServer server;
    private BeaconReceiverService service;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop(server, service);
    }

    @Test
    public void actionSeenInTheBackgroundIsNotifiedAndItsTapShowsIt() throws Exception {
        NotificationManager notifications = scanningInTheBackground();

        // The lambda is the condition scanUntil waits on, here any posted notification; the string
        // names what is being waited for.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 500), "notification posted",
                () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Socks sale", notification.extras.getString(Notification.EXTRA_TITLE));

        // One app task, plus an opened activity that is not the task root, describe an app that
        // already has a task; the tap is checked in that state.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(ShadowAppTask.newInstance()));
        // getSavedIntent returns the intent the PendingIntent wraps, so the tap can be replayed
        // without the system.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<NotificationActivity> opened = Robolectric.buildActivity(NotificationActivity.class, tap);
        shadowOf(opened.get()).setIsTaskRoot(false);
        opened.create();

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/sale", browser.getDataString());
    }

    @Test
    public void eachNotificationsTapCarriesItsOwnNotifyId() throws Exception {
        NotificationManager notifications = scanningInTheBackground();

        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 500), "first notification posted",
                () -> notifications.getActiveNotifications().length == 1);
        // A second, different beacon yields a second notification; ">= 2" still passes if more are
        // posted meanwhile.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 501), "second notification posted",
                () -> notifications.getActiveNotifications().length >= 2);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Intent tap = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
            // Each tap intent must carry, under tgr_notify, the id its notification was posted
            // with, so two taps holding the same id fail here.
            assertEquals(posted.getId(), tap.getIntExtra("tgr_notify", -1));
        }
    }

    @Test
    public void eachNotificationOfTheInAppDialogsKeepsItsOwnNotifyIdForItsTap() throws Exception {
        NotificationManager notifications = scanningInTheBackground();
        // Each detected action adds one entry to the stored stack, so sizes 1 and 2 mark the two
        // beacons.
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 500), "first action stacked", () -> stack().size() == 1);
        SdkTestSupport.scanUntil(service, SdkTestSupport.iBeacon(3, 501), "second action stacked", () -> stack().size() == 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TGRWebViewDialog dialogs = TGRWebViewDialog.call();
        dialogs.showDialogFromNotificationStackIfExist(activity);
        // With two entries, index 1 is the newer one; its notifyId is the id of the notification
        // posted with it.
        int newest = stack().get(1).getAsJsonObject().get("notifyId").getAsInt();
        PendingIntent newestTap = shadowOf(notifications).getNotification(newest).contentIntent;
        // Even after the newest entry is removed and the dialog is shown for what remains, that
        // notification's saved tap intent must still hold its own id.
        dialogs.removeLatestNotificationStack();
        dialogs.showDialogFromNotificationStackIfExist(activity);

        assertEquals(newest, shadowOf(newestTap).getSavedIntent().getIntExtra("tgr_notify", 0));
    }

    @Test
    public void aNotificationsCloseCancelsThatNotificationOnly() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both ids share one Notification object, so only the id passed to notify tells them
        // apart; a small icon is required to build it.
        Notification posted = new Notification.Builder(app, "tgr").setSmallIcon(android.R.drawable.star_on).build();
        notifications.notify(1, posted);
        notifications.notify(2, posted);

        Intent close = new Intent(app, NotificationIntentService.class).setAction("cancel").putExtra("tgr_notify", 1);
        // buildIntentService only creates the service and does not deliver intents, so
        // onHandleIntent is called directly.
        Robolectric.buildIntentService(NotificationIntentService.class, close).create().get().onHandleIntent(close);
        shadowOf(Looper.getMainLooper()).idle();

        // Only id 1, named in the close intent, may disappear, while id 2 stays posted.
        assertNull(shadowOf(notifications).getNotification(1));
        assertNotNull(shadowOf(notifications).getNotification(2));
    }

    /** The SDK scanning for a host while the app is in the background; gives the notifications it posts. */
    private NotificationManager scanningInTheBackground() throws Exception {
        SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener());
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Setting the first running process to IMPORTANCE_CACHED puts the app in the background
        // for the SDK; the returned manager is where its notifications are read.
        activityManager.getRunningAppProcesses().get(0).importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private JsonArray stack() {
        // The "[]" default parses to an empty array before anything has been stored.
        return JsonParser.parseString(app.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getString("actionDetails", "[]")).getAsJsonArray();
    }
}
