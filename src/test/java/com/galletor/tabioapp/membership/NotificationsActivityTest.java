/*
 * Starts the notices screen for a signed-in member and checks the rows the adapter builds from the
 * server's notices. It also checks that a tap on a row whose data is being rebound starts nothing.
 * Each test lays the RecyclerView out by hand, because without a layout pass no view holders are
 * bound and findViewHolderForAdapterPosition returns null.
 */
package com.galletor.tabioapp.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.notifications.NotificationsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop's notices from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    @Rule
    public final SignedInMember member = new SignedInMember();

    @Test
    public void listsTheNotices() {
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measure specs of 0 are UNSPECIFIED. The 1080 by 4000 layout that follows leaves room for
        // all three rows, so positions 0 and 1 have bound holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(3, activity.adapter.getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("年末年始の営業時間のお知らせ", ((TextView) row.findViewById(R.id.message_label)).getText().toString());
        assertEquals("2026.12.10", ((TextView) row.findViewById(R.id.date_label)).getText().toString());
        // A notice without a detail page has no arrow.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.right_icon).getVisibility());
    }

    @Test
    public void aTapOnANoticeBeingReboundIsIgnored() {
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // notifyDataSetChanged marks every holder invalid, so the row's adapter position is
        // unknown until the next layout. A click in that gap must start no activity.
        activity.adapter.notifyDataSetChanged();
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
