/*
 * Checks that ParcelableUtils' presence-flagged string and enum writers and readers round-trip
 * through one Robolectric Parcel, nulls included, with each value read back in the order it was
 * written.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableUtilsTest {

    @Test
    public void valuesAndNullsReadBackInWriteOrder() {
        Parcel parcel = Parcel.obtain();
        // A null first and a null last check that absent values keep the stream aligned: a misread
        // flag would shift every later read.
        ParcelableUtils.writeStringWithPresenceFlag(parcel, null);
        ParcelableUtils.writeEnumWithPresenceFlag(parcel, ActionType.values()[0]);
        ParcelableUtils.writeStringWithPresenceFlag(parcel, "after");
        ParcelableUtils.writeEnumWithPresenceFlag(parcel, null);
        // Rewinds to the start, since after the writes the position sits at the end of the data.
        parcel.setDataPosition(0);

        assertNull(ParcelableUtils.readStringWithPresenceFlag(parcel));
        assertEquals(ActionType.values()[0], ParcelableUtils.readEnumWithPresenceFlag(parcel, ActionType.class));
        assertEquals("after", ParcelableUtils.readStringWithPresenceFlag(parcel));
        assertNull(ParcelableUtils.readEnumWithPresenceFlag(parcel, ActionType.class));
        parcel.recycle();
    }
}
