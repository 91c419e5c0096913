/*
 * Callback contract through which the beacon service reports to its client. It covers connection
 * state, scan start, area and detection events, refreshed parameters, action lists and tokens, raw
 * scanned packets, errors and notification settings. BeaconReceiverServiceConnection registers the
 * listener with the service API before it calls onBeaconReceiverConnected. It calls
 * onBeaconReceiverDisconnected from its own onServiceDisconnected.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.bluetooth.BluetoothDevice;

import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;

import java.util.List;

/**
 * What BeaconReceiverService and its managers report to the SDK's controller.
 */
public interface BeaconReceiverServiceListener {
    /**
     * The api passed in is the ApiImpl the connection took from ServiceBinder, seen here through
     * its interface type.
     */
    void onBeaconReceiverConnected(BeaconReceiverServiceApi api);

    void onBeaconReceiverDisconnected();

    void onStartScanning(boolean status, String message);

    void onAreaEvent(BeaconAreaEvent beaconAreaEvent, BeaconAction beaconAction);

    void onReceiveBeaconData(ServiceTask.Data data);

    void onDetectBeacon(BeaconAreaEvent beacon, boolean finishScan, String err);

    void onDetectBeacons(List<BeaconAreaEvent> info, String err);

    void onException(ErrorType type, Exception exception);

    void onInitParamRefreshed();

    void checkInitParamUpdateTime(long serverUpdateTime);

    void onActionListRefreshed(BeaconReceiverActionList actionList);

    void onAccessTokenRefreshed(String newToken, long expiresIn);

    void onIBeaconPacketScanned(BluetoothDevice device, int rssi, IBeaconPacket iBeaconPacket);

    /**
     * Unlike the iBeacon variant, this callback also carries the BeaconAction that goes with the
     * scanned TGR packet.
     */
    void onTGRPacketScanned(BluetoothDevice device, int rssi, TGRPacket tgrPacket, BeaconAction action);

    void onInStoreActionProcess(BeaconAreaEvent beaconAreaEvent, BeaconAction beaconAction);

    void onForegroundServiceChange(String oldValue, String newValue, String title, String text);

    void onTakeAction(BeaconAreaEvent event, BeaconAction action, boolean fireEvent);

    void executeGeoFenceAction(GeoFenceReceiverActionList.Site site);

    /**
     * The only setter here that returns a value.
     */
    int setIconInt(int icon);

    void setNotifyIcon(int icon);

    void setNotifyText(String text);

    void setNotifyTitle(String title);
}
