/*
 * Receives legacy BLE scan callbacks and passes each advertisement to iBeacon and TGR handling.
 * onLeScan logs the record at verbose level and drops zero-RSSI readings. It then tries both
 * parsers on the same bytes independently, so one record can trigger both paths. iBeacon hits are
 * handled on the calling thread: the device is mapped to the beacon UUID, then the listener is
 * told, then the service task. TGR hits start a new thread per packet, which matches the packet's
 * beacon ID against the App data list and reports each action to the listener.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.util.Log;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * BLE 扫描回调的相关操作。
 */
class ScanCallback implements BluetoothAdapter.LeScanCallback {

    public static final String TAG = "Tangerine.ScanCallback";

    private final BeaconReceiverService mService;
    //绑定设备和UUID的Map
    private HashMap<BluetoothDevice,String> tgrUUIDMap = new HashMap<>();

    public ScanCallback(BeaconReceiverService service) {
        this.mService = service;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        if (mService.isLoggable(TAG, Log.VERBOSE)) {
            TGRLog.v(TAG, logOnLeScan(device, rssi, scanRecord).toString());
        }

        // A zero RSSI is ignored.
        if (rssi == 0) {
            return;
        }

        // Try to parse the data as if it was an iBeacon packet.
        IBeaconPacket iBeaconResult = parseAsIBeaconPacket(scanRecord);
        // Not an else: a record that parses as an iBeacon is still offered to the TGR parser
        // below.
        if (iBeaconResult != null) handleIBeaconPacket(device, rssi, iBeaconResult);

        // Try to parse the data as if it was a TGR packet.
        TGRPacket tgrResult = parseAsTGRPacket(scanRecord);
        if (tgrResult != null) handleTGRPacket(device, rssi, tgrResult);
    }

    /**
     * Builds the verbose line from the RSSI plus either a note that the device or its UUID array
     * is null, or each UUID as [i]=value, with null for absent entries. For example, rssi -60 with
     * two UUIDs gives 'onLeScan: rssi=-60, [0]=..., [1]=...'.
     */
    private StringBuilder logOnLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        StringBuilder sb = new StringBuilder();
        sb.append("onLeScan: rssi=");
        sb.append(rssi);
        sb.append(", ");

        if (device == null) {
            sb.append("'device' is null.");
            return sb;
        }

        if (device.getUuids() == null) {
            sb.append("device.getUuids() is null.");
            return sb;
        }

        // Print out each of the device's UUIDs.
        final int length = device.getUuids().length;
        for (int i = 0; i < length; ++i) {
            if (i != 0) sb.append(", ");
            sb.append("[");
            sb.append(i);
            sb.append("]=");

            ParcelUuid parcelUuid = device.getUuids()[i];
            if (parcelUuid == null) {
                sb.append("null");
            } else {
                UUID uuid = parcelUuid.getUuid();
                if (uuid == null) {
                    sb.append("null");
                } else {
                    sb.append(uuid.toString());
                }
            }
        }

        return sb;
    }

    /**
     * Returns null when IBeaconPacket.parse rejects the bytes with IllegalArgumentException,
     * logging at error level if enabled; other exception types propagate to onLeScan.
     */
    private IBeaconPacket parseAsIBeaconPacket(byte[] scanRecord) {
        try {
            return IBeaconPacket.parse(scanRecord);
        } catch (IllegalArgumentException e) {
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, "The advertisement packet is malformed: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Same contract as parseAsIBeaconPacket, for the TGR format.
     */
    private TGRPacket parseAsTGRPacket(byte[] scanRecord) {
        try {
            return TGRPacket.parse(scanRecord);
        } catch (IllegalArgumentException e) {
            if (mService.isLoggable(TAG, Log.ERROR)) {
                TGRLog.e(TAG, "The advertisement packet is malformed: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Both steps run synchronously on the calling thread. A listener failure is swallowed inside
     * notifyIBeaconPacketScanned, so the service task call still runs.
     */
    private void handleIBeaconPacket(BluetoothDevice device, int rssi, IBeaconPacket iBeaconPacket) {
        // Notify the iBeacon listener.
        notifyIBeaconPacketScanned(device, rssi, iBeaconPacket);

        // Notify the Tangerine service task.
        mService.getServiceTask().handleIBeaconPacket(device, rssi, iBeaconPacket);
    }

    private void handleTGRPacket(BluetoothDevice device, int rssi, TGRPacket tgrPacket) {
        // Notify the TGR listener.
        notifyTGRPacketScanned(device, rssi, tgrPacket);
    }

    /**
     * Notify the iBeacon listener that a iBeacon packet is scanned nearby.
     */
    private void notifyIBeaconPacketScanned(BluetoothDevice device, int rssi, final IBeaconPacket iBeaconPacket) {
        // Any Throwable from building the identity, the map update or the listener is swallowed
        // here.
        try {
            final BeaconIdentity beaconIdentity = new BeaconIdentity(
                    iBeaconPacket.getProximityUuid(), iBeaconPacket.getMajor(), iBeaconPacket.getMinor());
            // Keyed by device and written before the listener call, so a later packet from the
            // same device replaces the earlier UUID.
            tgrUUIDMap.put(device, beaconIdentity.getUUID().toString());

            BeaconReceiverServiceListener l = mService.getBeaconReceiverServiceListener();
            if (l != null) {
                l.onIBeaconPacketScanned(device, rssi, iBeaconPacket);
            }
        }catch (Throwable ignored){}
    }

    private void notifyTGRPacketScanned(final BluetoothDevice device, final int rssi, final TGRPacket tgrPacket) {
        // A fresh thread per TGR packet keeps listener and action lookup work off the scan
        // callback thread.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    BeaconReceiverServiceListener l = mService.getBeaconReceiverServiceListener();
                    if (l != null) {
                        Collection<ServiceTask.Data> dataList = App.getInstance().getDataList();
                        for (ServiceTask.Data data: dataList) {
                            // Only entries whose identity's beacon ID equals the packet's go on to
                            // the action lookup; each returned action becomes a separate listener
                            // call.
                            if (data.identity.getBeaconID() != tgrPacket.getBeaconId()) continue;

                            List<BeaconAction> actions = mService.getActionListManager().lazyGetActionsByIdentity(data.identity);
                            for (BeaconAction action : actions)
                                l.onTGRPacketScanned(device,rssi,tgrPacket,action);
                        }
                    }
                }catch (Throwable ignored){}
            }
        };
        thread.start();
    }

}
