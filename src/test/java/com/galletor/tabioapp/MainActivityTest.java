/*
 * Tests the launcher Activity in two situations. On a fresh install MainActivity starts
 * TutorialActivity and finishes. For a signed-in member the test copies the shop server's data
 * into a temporary folder and replaces updates.json so that an update is required, then starts a
 * ShopApiServer over that copy. It then checks the three bottom tabs, tab selection through a
 * MainEvent on the EventBus, and the FAQ menu item. It also checks the update prompt that opens
 * the market page, and the in-store page dialog with its OK button.
 */
package com.galletor.tabioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import api.ApiClient;
import app.model.UserAccount;
import com.galletor.tabioapp.tutorial.TutorialActivity;
import events.MainEvent;
import io.realm.w_2;

import java.io.File;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopApiServer;

/** The launcher: the tutorial for a new install; for a member the tabs, the FAQ, the in-store page, and the update prompt on resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gives each test a new folder, so the copied data can be changed without touching the shared
     * data directory.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNewInstallOpensTheTutorial() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberGetsTheTabsTheFaqTheInStorePageAndTheUpdatePrompt() throws Exception {
        File data = folder.newFolder();
        // Every shared file is copied before updates.json is replaced, so only the update answer
        // differs from the usual data.
        for (File file : ShopApiServer.findDataDir().listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // The update prompt checked further down depends on this answer with need_update set to
        // true.
        Files.writeString(new File(data, "updates.json").toPath(), "{\"android\": {\"store_version\": \"2.7\", \"need_update\": true}}");
        ShopApiServer server = new ShopApiServer(data);
        System.setProperty("shop.api.url", server.start());
        try {
            w_2 realm = w_2.L();
            UserAccount user = ApiClient.currentUser(realm);
            realm.J(r -> {
                user.setGalletorId("1000000000001");
                user.setToken("token-hanako");
            });
            // With the profile step marked done, the launcher shows the tabs instead of asking for
            // gender and birth date again.
            RuntimeEnvironment.getApplication().getSharedPreferences("com.galletor.tabioapp", 0).edit().putBoolean("alreadyUpdateGenderAndBirthday", true).commit();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            assertEquals(3, activity.bottomNavigation.getMenu().size());
            // Posting MainEvent(2) must select the tab at index 2 once the main looper is idled.
            EventBus.getDefault().post(new MainEvent(2));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.bottomNavigation.getMenu().getItem(2).getItemId(), activity.bottomNavigation.getSelectedItemId());
            // Each tab is a top-level screen: no up arrow that would close the app.
            assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

            // The toolbar menu is read from the action bar view; its first item is the FAQ entry
            // and must start FaqActivity.
            Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
            assertEquals("よくある質問", menu.getItem(0).getTitle().toString());
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
            assertEquals(FaqActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // The update check answers on another thread, so the test polls up to 200 times at 20
            // ms for the dialog to appear.
            for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("アップデート", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The market Intent is recorded on the application's shadow, not the Activity's.
            Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.galletor.tabioapp", store.getDataString());

            // The in-store button opens a dialog whose WebView loads the in-store page, and the
            // dialog's OK button must dismiss it.
            activity.findViewById(R.id.in_store_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = ShadowDialog.getLatestDialog().findViewById(io.tangerine.beaconreceiver.android.sdk.R.id.tgr_webview);
            assertEquals("https://instore.tangerine.io/414/instore/", shadowOf(page).getLastLoadedUrl());
            ShadowDialog.getLatestDialog().findViewById(io.tangerine.beaconreceiver.android.sdk.R.id.dialogButtonOK).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The server is stopped and the URL property cleared even when an assertion fails.
            server.stop();
            System.clearProperty("shop.api.url");
        }
    }
}
