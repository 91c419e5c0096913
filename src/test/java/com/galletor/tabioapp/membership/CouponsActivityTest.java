/*
 * Opens the coupon list with the SignedInMember rule applied around each test and checks the first
 * row's labels. A tap on its check button must open the coupon dialog full screen with its stores,
 * while a tap on a row being rebound must open nothing. text() reads a TextView under a given view
 * by id.
 */
package com.galletor.tabioapp.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.coupon.CouponsActivity;

import app.coupon.CouponDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member's coupons from the stand-in server, and one coupon's conditions. */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {
    @Rule
    public final SignedInMember member = new SignedInMember();

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCouponsAndShowsTheConditionsOfOne() {
        CouponsActivity activity = Robolectric.setupActivity(CouponsActivity.class);
        RecyclerView list = activity.binding.recyclerView;
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout at 1080x4000 then binds the
        // rows, so view holders can be looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Two coupons come back from the server.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ソックス 10%オフ", text(row, R.id.name_label));
        assertEquals("お店で使えるクーポン", text(row, R.id.category_label));
        assertEquals("2026/12/01〜2027/01/31", text(row, R.id.period_label));
        assertEquals("CP0001", text(row, R.id.coupon_barcode_number));

        row.findViewById(R.id.check_button).performClick();
        // Idling the main looper lets the fragment transaction run, so the dialog can be found
        // under "coupon".
        shadowOf(Looper.getMainLooper()).idle();
        CouponDialogFragment dialog = (CouponDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("coupon");
        assertEquals("全国の直営店", text(dialog.getDialog().getWindow().getDecorView(), R.id.stores_label));
        // Masking with FLAG_FULLSCREEN isolates that one bit, so the check holds whatever other
        // window flags are set.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                dialog.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void aTapOnARowBeingReboundIsIgnored() {
        CouponsActivity activity = Robolectric.setupActivity(CouponsActivity.class);
        RecyclerView list = activity.binding.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View check = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_button);
        // After notifyDataSetChanged the row's adapter position is NO_POSITION until the next
        // layout, so the old check button must not open the dialog.
        list.getAdapter().notifyDataSetChanged();
        check.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("coupon"));
    }
}
