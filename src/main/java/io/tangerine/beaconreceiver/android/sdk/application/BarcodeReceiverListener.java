package io.tangerine.beaconreceiver.android.sdk.application;

/**
 * Result of a barcode scan.
 */
public interface BarcodeReceiverListener {
    void onBarcodeDetected(String barcode);

    /**
     * Called when the camera cannot be opened or started; the scan view then closes.
     */
    void onBarcodeScanFailed(ErrorType type, String message);
}
