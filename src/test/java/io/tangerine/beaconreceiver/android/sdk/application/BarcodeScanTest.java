/*
 * Exercises the SDK's barcode scanning, both from a host call and from a web page. With camera
 * permission denied, the scan is refused and the host hears CameraPermission. A dialog then leads
 * to the app's settings screen. Once permission is granted, a BarcodeScanView dialog opens. A QR
 * code drawn into a grey frame and fed to the camera's preview callback reaches the host as text
 * and closes the view. The same frame, fed after the page's JavaScript bridge starts a scan, is
 * handed back to the page as a barcodeFromSDK call.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.barcode.BarcodeScanView;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.beaconserver.BeaconServer;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {
    private BeaconServer server;
    private BeaconReceiverService service;
    /**
     * A copy-on-write list keeps the host callbacks' adds visible whatever thread they come from.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    private final BarcodeReceiverListener host = new BarcodeReceiverListener() {
        @Override public void onBarcodeDetected(String code) { results.add(code); }
        // Failures are recorded by enum name, so one list shows detections and failures in the
        // order they arrived.
        @Override public void onBarcodeScanFailed(ErrorType type, String message) { results.add(type.name()); }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        service = SdkTestSupport.bindService();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop(server, service);
    }

    @Test
    public void scanAsksForTheCameraThenHandsTheDecodedCodeToTheHostOrThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeaconReceiver receiver = SdkTestSupport.scanningReceiver(server, service, new BeaconReceiverSetUpTest.HostListener());
        receiver.updateContext(activity);

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The failure must reach the host before scanBarcode returns, since results is checked at
        // once without waiting.
        assertFalse(receiver.scanBarcode(host));
        assertEquals(List.of("CameraPermission"), results);
        // The settings dialog appears later than the refusal, so the test waits for it instead of
        // reading it at once.
        SdkTestSupport.waitFor("settings dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera not allowed", shadowOf(settings).getTitle().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system's settings page for this app, where the camera can
        // be allowed.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(receiver.scanBarcode(host));
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeScanView scanView = (BarcodeScanView) ShadowDialog.getLatestDialog();
        BitMatrix code = new QRCodeWriter().encode("COUPON-42", BarcodeFormat.QR_CODE, 240, 240);
        // One grey byte per pixel, row by row at index y * 240 + x: set QR modules become 0 (dark)
        // and clear ones 255 (light).
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        showFrame(scanView, frame);
        assertEquals(List.of("CameraPermission", "COUPON-42"), results);
        // A successful decode closes the scan view.
        assertFalse(scanView.isShowing());

        receiver.showAppWebView("https://instore.example.com/menu", true, true, null);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.tgr_webview);
        // The bridge is found by the name the page uses, and startBarcodeScan is called
        // reflectively, as the page's script would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidBarcodeJSBridge");
        bridge.getClass().getMethod("startBarcodeScan").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        showFrame((BarcodeScanView) ShadowDialog.getLatestDialog(), frame);
        shadowOf(Looper.getMainLooper()).idle();
        // The decoded text goes back to the page as a javascript: call of barcodeFromSDK with the
        // code in quotes.
        assertEquals("javascript: barcodeFromSDK(\"COUPON-42\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    /** The scan view's camera started on its preview surface, and one frame (grey levels) from it. */
    private static void showFrame(BarcodeScanView scanView, byte[] frame) {
        // The preview SurfaceView is the first child of the dialog's content view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanView.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric never creates the surface, so each registered callback is told it exists;
        // only after that is the camera read from the view.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scanView, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        // A 240 by 240 preview size matches the frame's bytes, so the frame lines up with the size
        // the camera reports.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        // Delivers the bytes to the camera's preview callback as one frame.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
