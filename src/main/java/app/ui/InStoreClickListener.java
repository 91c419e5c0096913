/*
 * Opens the beacon SDK's in-store web view on click. It builds the window and header options as
 * nested JSON and logs the receiver's current site. It then points the BeaconReceiver at the
 * clicked view's context and shows the page. When the beaconReceiver reached through d_2.D() is
 * null, nothing opens.
 */
package app.ui;

import android.view.View;

import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver;

import java.util.Objects;

import logging.DebugLogger;

import org.json.JSONObject;

public final class InStoreClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            DebugLogger.log(new Object[0]);
            JSONObject wvWindow = new JSONObject();
            wvWindow.put("wvWinMode", 1);
            wvWindow.put("wvWinTopY", 0);
            JSONObject wvHeader = new JSONObject();
            wvHeader.put("wvHdrObjectColor", "404040");
            wvHeader.put("wvHdrUrlMode", 2);
            JSONObject webArg = new JSONObject();
            // webArg nests both option objects under the wvWindow and wvHeader keys, and
            // showAppWebView receives webArg.
            webArg.put("wvWindow", wvWindow);
            webArg.put("wvHeader", wvHeader);
            BeaconReceiver beaconReceiver = com.bumptech.glide.d_2.D().beaconReceiver;
            Objects.toString(beaconReceiver != null ? beaconReceiver.getCurrentSite() : null);
            DebugLogger.log();
            BeaconReceiver beaconReceiver2 = com.bumptech.glide.d_2.D().beaconReceiver;
            if (beaconReceiver2 != null) {
                // updateContext runs before showAppWebView on every click and hands over the
                // clicked view's context.
                beaconReceiver2.updateContext(view.getContext());
                beaconReceiver2.showAppWebView("https://instore.tangerine.io/414/instore/", true, true, webArg);
            }
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from put, is rethrown as it is.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
