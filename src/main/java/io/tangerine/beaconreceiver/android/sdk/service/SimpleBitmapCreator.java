package io.tangerine.beaconreceiver.android.sdk.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SimpleBitmapCreator implements BitmapCreator {
    @Override
    public Bitmap create(String id, byte[] data) {
        // A null or empty array is not handled here; the id is unused.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
