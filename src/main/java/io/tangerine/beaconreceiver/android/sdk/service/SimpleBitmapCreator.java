package io.tangerine.beaconreceiver.android.sdk.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SimpleBitmapCreator implements BitmapCreator {
    @Override
    public Bitmap create(String contentType, byte[] data) {
        // A null or empty array is not handled here; the content type is unused.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
