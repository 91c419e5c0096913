/*
 * Opens the main screen for a signed-in member, switches its bottom navigation to the membership
 * tab, and checks what the tab shows and where its rows lead. The JUnit rule runs before the
 * @Before method, so the member's credentials and the server address are set before the activity
 * is built. The first test reads labels filled from the server's member data. The second follows a
 * menu row into the web screen, then fetches the loaded page itself with the web view's cookie to
 * show that the session carries over.
 */
package com.galletor.tabioapp.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galletor.tabioapp.MainActivity;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.coupon.CouponsActivity;
import com.galletor.tabioapp.web.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** The membership tab of the main screen, filled from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MembershipFragmentTest {
    @Rule
    public final SignedInMember member = new SignedInMember();
    private MainActivity activity;

    @Before
    public void openTheTab() {
        // setupActivity takes the activity through create, start and resume, so the bottom
        // navigation exists when the tab is selected.
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.bottomNavigation.setSelectedItemId(R.id.membership);
        // Idling the main looper runs the messages queued by the tab switch, so the fragment has
        // filled its labels before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts without a check: the id must name a TextView under parent, or the call throws.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheMembersRankPointsAndCoupons() {
        // The root view is searched so that lookups reach every label in the window, not just
        // those inside the scroll view.
        View root = activity.findViewById(R.id.scroll_view).getRootView();
        assertEquals("ゴールド会員", text(root, R.id.rank_label));
        assertEquals("1,250", text(root, R.id.point_label));
        assertEquals("有効期限：2027/03/31", text(root, R.id.expires_label));
        assertEquals("300P", text(root, R.id.limitedPoints));
        assertEquals("プラチナ会員", text(root, R.id.next_rank_label));
        assertEquals("12,000", text(root, R.id.next_rank_value_label));
        assertEquals("1000000000001", text(root, R.id.barcode_number));
        assertEquals("新着クーポンが2件あります。", text(root, R.id.bottomCouponMessage));
        // Neither the online store nor LINE is linked: their login rows say so.
        assertEquals("未連携", text(root.findViewById(R.id.login1_view), R.id.badge_label1));
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        // The click goes to the row's inner view with id self, which is the view that carries the
        // row's click handling.
        activity.findViewById(R.id.purchase_history_view).findViewById(R.id.self).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The extra is only a path; the web screen must make it absolute, because new URL(url)
        // below fails on a bare path.
        assertEquals("/mypage/order_history.php", web.getStringExtra("INTENT_WEBVIEW_URL"));
        assertEquals("購入履歴", web.getStringExtra("INTENT_WEBVIEW_TITLE"));
        // The page opens signed in: the web view sends the session the login left in its CookieManager.
        WebView view = Robolectric.buildActivity(WebActivity.class, web).setup().get().findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // Robolectric's web view does not fetch pages, so the test opens the connection itself and
        // copies the Cookie header the web view would send.
        URLConnection page = new URL(url).openConnection();
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("会員番号 1000000000001"));

        activity.findViewById(R.id.bottomCouponView).performClick();
        assertEquals(CouponsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
