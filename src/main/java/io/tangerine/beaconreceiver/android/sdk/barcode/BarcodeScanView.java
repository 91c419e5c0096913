/*
 * Shows a full-screen surface, opens the camera once that surface exists, and passes each preview
 * frame to a ZXing reader. A decoded text that differs from the previous one goes to the listener,
 * and the dialog closes unless repeat mode is on. The camera is released both when the surface is
 * destroyed and when the dialog is dismissed; releaseCamera nulls the field, so whichever of these
 * runs second does nothing. A failure to open or start the camera is reported as a Barcode error
 * and closes the dialog.
 */
package io.tangerine.beaconreceiver.android.sdk.barcode;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import io.tangerine.beaconreceiver.android.sdk.application.BarcodeReceiverListener;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;

/**
 * A full-screen camera preview that decodes barcodes (ZXing) from its frames and hands each code
 * to the listener; it closes after the first code unless in repeat mode.
 */
public class BarcodeScanView extends Dialog implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame and is reset after each decode attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private boolean mRepeatMode;
    private BarcodeReceiverListener mListener;
    private Camera mCamera;
    /**
     * Text of the last code passed to the listener. A frame that decodes to the same text is
     * ignored, so a barcode left in view is reported once.
     */
    private String mLastCode;

    public BarcodeScanView(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        setContentView(preview);
        // Covers every dismissal, including the ones this class makes after a decode or an open
        // failure.
        setOnDismissListener(dialog -> releaseCamera());
    }

    public void setRepeatMode(boolean repeatMode) {
        mRepeatMode = repeatMode;
    }

    public void setListener(BarcodeReceiverListener listener) {
        mListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if the device has none. A null then fails on the next call and is handled by the
            // catch block.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the listener
            // always gets a string.
            if (mListener != null) mListener.onBarcodeScanFailed(ErrorType.Barcode, String.valueOf(e.getMessage()));
            dismiss();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame buffer matches the current preview size, so the luminance source covers that
        // full width and height with no crop.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // Frames without a barcode are the common case and are skipped silently.
            return;
        } finally {
            // Runs on success and on not-found alike, so each frame starts with a fresh reader
            // state.
            mReader.reset();
        }
        // Only a repeat of the immediately previous text is dropped; a different code replaces it
        // and is reported.
        if (result.getText().equals(mLastCode)) return;
        mLastCode = result.getText();
        if (mListener != null) mListener.onBarcodeDetected(mLastCode);
        // In single mode the first new code closes the dialog, and the dismiss listener then
        // releases the camera.
        if (!mRepeatMode) dismiss();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so that no more frames reach onPreviewFrame while the
            // camera stops and is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
