package io.tangerine.beaconreceiver.android.sdk.service;

import android.graphics.Bitmap;

/**
 * Turns downloaded image bytes into a Bitmap.
 */
public interface BitmapCreator {
    /**
     * contentType lets an implementation choose how to decode the raw bytes.
     */
    Bitmap create(String contentType, byte[] data);
}
