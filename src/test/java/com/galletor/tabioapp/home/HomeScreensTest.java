/*
 * Starts the main screen as a signed-in member against one ShopApiServer shared by the class, and
 * drives its five home tabs. page() switches tab by posting a PageChangeEvent on EventBus and
 * waits for that tab's fragment; row() lays a list out so its view holders exist; pullToRefresh
 * calls the refresh listener directly. waitUntil steps the main looper so answers posted to it get
 * handled. The tests cover feed paging and refreshing, item list paging, row taps opening web
 * pages, taps on rows being rebound, and the filter screen's result.
 */
package com.galletor.tabioapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import api.ApiClient;
import app.feed.FeedFragment;
import app.items.ItemListFragment;
import app.model.Brand;
import app.model.Gender;
import app.model.UserAccount;
import app.model.PageChangeEvent;

import com.galletor.tabioapp.MainActivity;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.item.ItemsFilterActivity;
import com.galletor.tabioapp.model.ItemFilter;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.realm.w_2;
import shopserver.ShopApiServer;

/** The home tabs, their feeds and item lists, and the item filter, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private static ShopApiServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ShopApiServer(ShopApiServer.findDataDir());
        // The app reads the server's address from the shop.api.url property; stopServer clears it
        // after the class.
        System.setProperty("shop.api.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("shop.api.url");
    }

    @Before
    public void startApp() {
        w_2 realm = w_2.L();
        UserAccount user = ApiClient.currentUser(realm);
        realm.J(r -> {
            // The member id and token are set before MainActivity is built, so it starts signed
            // in.
            user.setGalletorId("1000000000001");
            user.setToken("token-hanako");
        });
        // Gender and birth date were registered on an earlier start (ProfileActivity is not asked for again).
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galletor.tabioapp", 0).edit().putBoolean("alreadyUpdateGenderAndBirthday", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each of up to 1500 rounds advances the looper's clock by 20 ms and sleeps 5 ms, so a
     * condition gets about 30 s of looper time and 7.5 s of real time before the assertion fails.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            // Advancing the looper's clock also runs delayed posts, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends Fragment> T page(int position) throws InterruptedException {
        // The activity switches its pager on this event; ViewPager2's FragmentStateAdapter tags
        // each fragment "f" plus its item id, which is the position unless getItemId is
        // overridden.
        EventBus.getDefault().post(new PageChangeEvent(position));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + position) != null);
        // Unchecked cast: the caller's declared type must match the fragment at that position, or
        // a ClassCastException is thrown at the call site.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measuring and laying out at 1080x1920 makes the list bind rows; before any layout
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener sits in the private mListener field; calling its onRefresh starts the same
        // reload a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void fiveTabsAndPageEventsSwitchThem() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tab_bar);
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        assertEquals(5, tabs.getTabCount());
        // Index 3 is the ranking tab, the same position page(3) selects below.
        assertEquals("ランキング", tabs.getTabAt(3).getText());

        page(3);

        // Both the pager and the tab bar follow the event.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void newsAndFeatureFeedsLoadPageAndOpenTheTappedPage() throws Exception {
        FeedFragment news = page(0);
        // The news feed from the server has five entries.
        waitUntil(() -> news.adapter.getItemCount() == 5);
        RecyclerView.ViewHolder first = row(news.binding.recyclerView, 0);
        assertEquals("年末年始の営業時間のお知らせ", ((TextView) first.itemView.findViewById(R.id.title)).getText());
        assertEquals("2026.11.30", ((TextView) first.itemView.findViewById(R.id.date)).getText());
        first.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The tapped row's link goes to a web view through INTENT_WEBVIEW_URL.
        assertEquals("https://shop.example/jp/corporate/news/topics/001/", opened.getStringExtra("INTENT_WEBVIEW_URL"));

        FeedFragment features = page(1);
        // The feature feed loads 20 entries as its first page.
        waitUntil(() -> features.adapter.getItemCount() == 20 && !features.loading);
        features.binding.recyclerView.scrollToPosition(19);
        // Scrolling past the last of the 20 rows asks for the next page, which brings the count to
        // 25.
        features.binding.recyclerView.scrollBy(0, 10000);
        waitUntil(() -> features.adapter.getItemCount() == 25 && !features.loading);

        // A refresh starts over from the first page, so the count returns to 20 instead of growing
        // past 25.
        pullToRefresh(features.binding.refreshLayout);
        waitUntil(() -> features.adapter.getItemCount() == 20 && !features.loading);
    }

    @Test
    public void newestAndRankingListsShowItemsAndOpenTheDetail() throws Exception {
        ItemListFragment newest = page(2);
        waitUntil(() -> newest.adapter.getItemCount() > 0 && !newest.loading);
        int count = newest.adapter.getItemCount();
        // hasMore is true after the first page, so scrolling to the end below asks for more.
        assertTrue(newest.hasMore);
        newest.binding.recyclerView.smoothScrollToPosition(count - 1);
        waitUntil(() -> !newest.hasMore && !newest.loading);
        // The count is the same as before the scroll, so the request that turned hasMore false
        // added no items.
        assertEquals(count, newest.adapter.getItemCount());

        ItemListFragment ranking = page(3);
        waitUntil(() -> ranking.adapter.getItemCount() > 0 && !ranking.loading);
        RecyclerView.ViewHolder first = row(ranking.binding.recyclerView, 0);
        // The first ranking row shows the rank_first drawable, read back from the shadow's
        // resource id.
        assertEquals(R.drawable.rank_first,
                shadowOf(((android.widget.ImageView) first.itemView.findViewById(R.id.rank_icon)).getDrawable()).getCreatedFromResId());
        // The ranking fits in one load, so hasMore is already false.
        assertFalse(ranking.hasMore);
        first.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Item rows open a detail path in the web view.
        assertTrue(opened.getStringExtra("INTENT_WEBVIEW_URL").startsWith("/detail/P"));

        pullToRefresh(ranking.binding.swipeRefresh);
        waitUntil(() -> ranking.adapter.getItemCount() > 0 && !ranking.loading);
    }

    @Test
    public void aTapOnAFeedOrItemRowBeingReboundIsIgnored() throws Exception {
        FeedFragment news = page(0);
        waitUntil(() -> news.adapter.getItemCount() == 5);
        View feedRow = row(news.binding.recyclerView, 0).itemView;
        // After notifyDataSetChanged the holders' adapter positions are RecyclerView.NO_POSITION
        // until the next layout, so a tap on the row's old view must start nothing.
        news.adapter.notifyDataSetChanged();
        feedRow.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ItemListFragment ranking = page(3);
        waitUntil(() -> ranking.adapter.getItemCount() > 0 && !ranking.loading);
        View itemRow = row(ranking.binding.recyclerView, 0).itemView;
        ranking.adapter.notifyDataSetChanged();
        itemRow.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filterScreenChoiceComesBackToTheList() throws Exception {
        ItemListFragment newest = page(2);
        waitUntil(() -> newest.adapter.getItemCount() > 0 && !newest.loading);
        int all = newest.adapter.getItemCount();
        newest.binding.filterButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();

        ActivityController<ItemsFilterActivity> filterScreen = Robolectric.buildActivity(ItemsFilterActivity.class, started).setup();
        LinearLayout genders = filterScreen.get().findViewById(R.id.genderSection);
        // The section's children are the title and then the three choices, so index 3 picks the
        // last one, checked below as Gender.MAN.
        genders.getChildAt(3).findViewById(R.id.self).performClick();   // title, 指定なし, レディース, メンズ
        filterScreen.get().findViewById(R.id.submit_button).performClick();
        // The filter screen finishes with RESULT_OK and the chosen ItemFilter under the "filter"
        // extra.
        Intent result = shadowOf(filterScreen.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filterScreen.get()).getResultCode());
        assertEquals(Gender.MAN, ((ItemFilter) result.getParcelableExtra("filter")).gender);

        // Hands the result back to the main activity, from where it must reach the list that
        // started the filter screen.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        waitUntil(() -> newest.adapter.getItemCount() > 0 && !newest.loading);
        // A gender filter must leave fewer items than the unfiltered count taken before.
        assertTrue(newest.adapter.getItemCount() < all);
        assertTrue(newest.binding.filterButton.isSelected());
        // While a filter is set, the filter button is selected and shows the filtering label.
        assertEquals("絞り込み中", newest.binding.filterButton.getText().toString());

        // A brand-only filter with no matching items must leave the list empty with the not-found
        // view shown.
        newest.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra("filter", new ItemFilter(null, Brand.GALLETOR_LUXE, null)));
        waitUntil(() -> newest.binding.notFoundView.getVisibility() == View.VISIBLE && !newest.loading);
        assertEquals(0, newest.adapter.getItemCount());
    }

    @Test
    public void aNewFilterWhileTheListLoadsShowsOnlyItsResults() throws Exception {
        ItemListFragment newest = page(2);
        waitUntil(() -> newest.adapter.getItemCount() > 0 && !newest.loading);
        // Two filters in a row, so the first one's request may still be running when the second is
        // set.
        newest.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra("filter", new ItemFilter(Gender.MAN, null, null)));
        newest.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra("filter", new ItemFilter(null, Brand.GALLETOR_LUXE, null)));
        waitUntil(() -> newest.binding.notFoundView.getVisibility() == View.VISIBLE && !newest.loading);
        // The first filter's answer, had it been kept, comes in the meantime.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is still empty after the first filter's answer could have arrived, so only the
        // latest filter's results are kept.
        assertEquals(0, newest.adapter.getItemCount());
    }
}
