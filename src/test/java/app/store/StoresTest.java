/*
 * Drives the store screens under Robolectric against a local ShopApiServer, whose URL the class
 * passes on through the shop.api.url system property. Before each test a signed-in account is
 * stored, the profile step is marked done, location permissions are granted and a GPS fix at Ginza
 * is simulated. The tests then open the store search tab and its map, the area lists, a keyword
 * search and a store detail page, and check what each screen shows and which Activity it starts.
 * Server answers arrive on other threads, so waitUntil keeps idling the main looper until a
 * condition holds.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import api.ApiClient;
import app.model.UserAccount;
import com.galletor.tabioapp.MainActivity;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Store;
import com.galletor.tabioapp.store.StoreActivity;
import com.galletor.tabioapp.store.StoreSearchFragment;
import com.galletor.tabioapp.store.StoresActivity;
import com.galletor.tabioapp.ui.ListItemView;
import com.galletor.tabioapp.ui.SectionView;
import io.realm.w_2;
import shopserver.ShopApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Store search, store lists and store detail, as a user goes through them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * Shared by every test in the class: startServer starts it once and stopServer stops it.
     */
    private static ShopApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ShopApiServer(ShopApiServer.findDataDir());
        // start() returns the server's base URL, and this property carries that URL for the whole
        // class.
        System.setProperty("shop.api.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property leaves no URL of a stopped server behind for other test classes.
        System.clearProperty("shop.api.url");
    }

    /** A signed-in member at Ginza: the main screen opens on the tabs. */
    @Before
    public void atGinza() {
        w_2 realm = w_2.L();
        UserAccount user = ApiClient.currentUser(realm);
        realm.J(r -> {
            user.setGalletorId("1000000000001");
            user.setToken("token-hanako");
            user.setRefreshToken("refresh-hanako");
        });
        // Gender and birth date were registered on an earlier start (ProfileActivity is not asked for again).
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galletor.tabioapp", 0).edit().putBoolean("alreadyUpdateGenderAndBirthday", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the screens can read the simulated
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location ginza = new Location(LocationManager.GPS_PROVIDER);
        ginza.setLatitude(35.6717);
        ginza.setLongitude(139.7650);
        // Current wall-clock and elapsed-realtime stamps make the fix look fresh, not stale.
        ginza.setTime(System.currentTimeMillis());
        ginza.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // This point at 35.6717, 139.7650 is the same as the coordinates of store 101 in the
        // detail test.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(ginza);
    }

    @Test
    public void nearbyStoresShowOnTheMapAndTheInfoWindowOpensTheStore() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Selecting the store search item switches the nav host to the search fragment, which
        // shown() returns once the looper has been idled.
        main.bottomNavigation.setSelectedItemId(R.id.store_search);
        StoreSearchFragment search = (StoreSearchFragment) shown(main);
        ViewGroup map = (ViewGroup) search.getChildFragmentManager().findFragmentById(R.id.map_fragment).getView();
        // Markers are added to the map view only when the nearby-store answer arrives, so the test
        // waits for at least one child.
        waitUntil(() -> map.getChildCount() > 0);

        // Clicking the first marker adds an info window as the map's last child and swaps that
        // marker's drawable for the selected one.
        map.getChildAt(0).performClick();
        TextView window = (TextView) map.getChildAt(map.getChildCount() - 1);
        assertEquals("靴下屋 銀座店", window.getText().toString());
        assertEquals(R.drawable.store_marker_selected,
                shadowOf(((android.widget.ImageView) map.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Clicking the info window must start StoreActivity with the Ginza store as a Parcelable
        // extra under INTENT_STORE.
        window.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("銀座店", IntentCompat.getParcelableExtra(next, "INTENT_STORE", Store.class).name);
    }

    @Test
    public void areaListGroupsTheStoresByPrefectureWithDistancesAndARowOpensTheStore() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.bottomNavigation.setSelectedItemId(R.id.store_search);
        StoreSearchFragment search = (StoreSearchFragment) shown(main);
        // Robolectric only records started Activities, so each next StoresActivity is built from
        // the Intent that the previous screen recorded.
        search.requireView().findViewById(R.id.area_search_view).findViewById(R.id.self).performClick();
        StoresActivity regions = Robolectric.buildActivity(StoresActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup regionRows = regions.findViewById(R.id.content);
        // The first level lists 6 region rows; the row at index 1 opens the Kanto list.
        assertEquals(6, regionRows.getChildCount());

        regionRows.getChildAt(1).findViewById(R.id.self).performClick();
        StoresActivity kanto = Robolectric.buildActivity(StoresActivity.class, shadowOf(regions).getNextStartedActivity()).setup().get();
        assertEquals("関東", kanto.getTitle().toString());
        ViewGroup rows = kanto.findViewById(R.id.content);
        // Kanto's rows come from the server, so the test waits; the Tokyo section header comes
        // first and the Ginza store row follows it.
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals("東京都", ((SectionView) rows.getChildAt(0)).binding.titleView.getText().toString());
        StoreItemView ginza = (StoreItemView) rows.getChildAt(1);
        assertEquals("靴下屋 銀座店", ((TextView) ginza.findViewById(R.id.name_label)).getText().toString());
        // The distance to this store, close to the simulated fix, is shown in metres.
        assertEquals("m", ((TextView) ginza.findViewById(R.id.distance_unit_label)).getText().toString());

        ginza.findViewById(R.id.self).performClick();
        Intent next = shadowOf(kanto).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aKeywordWithNoStoreSaysSo() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.bottomNavigation.setSelectedItemId(R.id.store_search);
        TextView field = shown(main).requireView().findViewById(R.id.search_field);
        field.setText("函館");
        // Only the ENTER key-up event is sent; it submits the keyword and starts StoresActivity
        // for the results.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StoresActivity result = Robolectric.buildActivity(StoresActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView message = result.findViewById(R.id.message_label);
        // The no-data message only becomes visible once the empty answer has come back.
        waitUntil(() -> message.isShown());
        assertEquals("データがありません", message.getText().toString());
    }

    @Test
    public void storeDetailShowsTheStoreAndTurnsTheFavouriteOnAndOff() throws Exception {
        // The account is fetched before the page opens so its favoriteStoreId can be checked after
        // each click.
        UserAccount user = ApiClient.currentUser(w_2.L());
        // Store 101 is passed in as the extra, and the address, opening hours and holiday labels
        // must show its fields.
        Store store = new Store(101, "A101", "銀座店", "靴下屋", 35.6717, 139.7650, "東京都中央区銀座4-1-1", "104-0061",
                true, "https://shop.example/shop/101/", "03-0000-0101", 13, null, "年中無休", "11:00-20:00", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("INTENT_STORE", store);
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        assertEquals("東京都中央区銀座4-1-1", ((TextView) activity.findViewById(R.id.address_label)).getText().toString());
        assertEquals("11:00-20:00", ((TextView) activity.findViewById(R.id.operation_time_label)).getText().toString());
        assertEquals("年中無休", ((TextView) activity.findViewById(R.id.regular_holiday_label)).getText().toString());
        View favorite = activity.findViewById(R.id.favorite_button);

        // The button is selected only after the request completes; then both the local account and
        // the server's record for this member must hold store id 101.
        favorite.performClick();
        waitUntil(favorite::isSelected);
        assertEquals(101, (int) user.favoriteStoreId);
        assertEquals(101, server.user("1000000000001").getJSONObject("favorite_store").getInt("store_id"));

        // A second click clears the favourite and leaves favoriteStoreId null.
        favorite.performClick();
        waitUntil(() -> !favorite.isSelected());
        assertNull(user.favoriteStoreId);
    }

    private static Fragment shown(FragmentActivity activity) {
        // Idling first lets pending fragment transactions finish; the nav host's primary
        // navigation fragment is then the current destination.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Runs the main looper until the condition holds; the requests answer on other threads. */
    private static void waitUntil(BooleanSupplier condition) {
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper after each sleep
        // so callbacks posted by request threads run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
