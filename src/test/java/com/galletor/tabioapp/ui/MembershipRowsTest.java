/*
 * Inflates the membership card layout on a bare activity, with no fragment or server, and checks
 * the custom views it uses. A row passes its title and tag to its listener when its inner self
 * view is clicked. A section built in code shows the title it was given. The point label's
 * typeface differs from the platform default.
 */
package com.galletor.tabioapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galletor.tabioapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The membership card's layout with its rows, sections and asset fonts. */
@RunWith(RobolectricTestRunner.class)
public class MembershipRowsTest {

    @Test
    public void rowsReportTheirTitleAndTagAndSectionsShowTheirTitle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View card = LayoutInflater.from(activity).inflate(R.layout.fragment_membership, null);
        ListItemView row = card.findViewById(R.id.coupon_view);
        row.setTitle("クーポン");
        row.setTag("coupons");
        // The two-slot array lets the lambda record the values, since Java lambdas may only
        // capture effectively final locals.
        String[] tapped = new String[2];
        row.setOnListItemViewListener((title, tag) -> {
            tapped[0] = title;
            tapped[1] = tag;
        });
        // The listener fires on a click of the inner self view, as on the membership tab.
        row.findViewById(R.id.self).performClick();
        assertEquals("クーポン", tapped[0]);
        assertEquals("coupons", tapped[1]);

        SectionView section = new SectionView(activity, "メニュー", 0, 0);
        assertEquals("メニュー", section.binding.titleView.getText().toString());
        // The point label's font comes from the app's assets.
        assertNotEquals(Typeface.DEFAULT, ((TextView) card.findViewById(R.id.point_label)).getTypeface());
    }
}
