package io.tangerine.beaconreceiver.android.sdk.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the SDK's controller to BeaconReceiverService: once bound, registers the controller as
 * the service's listener and hands it the service API.
 */
public class BeaconReceiverServiceConnection implements ServiceConnection {
    private final BeaconReceiverServiceListener mListener;

    public BeaconReceiverServiceConnection(BeaconReceiverServiceListener listener) {
        mListener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This holds only when the service returns a ServiceBinder; any other binder makes the
        // cast throw ClassCastException.
        ApiImpl api = ((ServiceBinder) service).getApi();
        // Registering before the callback means events the service sends from then on already
        // reach the listener.
        api.registerListener(mListener);
        mListener.onBeaconReceiverConnected(api);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mListener.onBeaconReceiverDisconnected();
    }
}
