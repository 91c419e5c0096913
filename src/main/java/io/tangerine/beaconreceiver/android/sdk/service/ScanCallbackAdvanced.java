/*
 * Receives results from the android.bluetooth.le scanner and routes each advertisement through
 * iBeacon and TGR parsing. onScanResult and onBatchScanResults extract the raw record bytes and
 * pass them to onProcessResult. That method rejects null input and zero RSSI before trying both
 * parsers independently. iBeacon handling runs on a new thread per packet inside a shared
 * ThreadGroup; these threads are tracked in threadPool, which is pruned of finished threads before
 * each new one starts. TGR handling also starts a thread per packet, which copies the App data
 * list under the service task's monitor before matching beacon IDs.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ScanCallbackAdvanced extends android.bluetooth.le.ScanCallback {

    public static final String TAG = "ScanCallbackAdvanced";

    private final BeaconReceiverService mService;
    //绑定设备和UUID的Map
    private Map<BluetoothDevice, String> tgrUUIDMap = new ConcurrentHashMap<>();

    /**
     * Every iBeacon worker is created in this group, so activeCount estimates how many are still
     * running.
     */
    ThreadGroup group = new ThreadGroup("ScanCallbackAdvanced");

    /**
     * Holds started iBeacon workers; it is touched only in handleIBeaconPacket, which prunes dead
     * entries.
     */
    List<Thread> threadPool = new ArrayList<>();

    public ScanCallbackAdvanced(BeaconReceiverService service) {
        this.mService = service;
    }

    /**
     * Formats 'onLeScan: rssi=N, [0]=uuid, ...', stopping early with a note when the device or its
     * UUID array is null.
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
     * Returns null on IllegalArgumentException from the parser; other exceptions reach
     * onProcessResult's catch.
     */
    private IBeaconPacket parseAsIBeaconPacket(byte[] scanRecord) {
        try {
            return IBeaconPacket.parse(scanRecord);
        } catch (IllegalArgumentException e) {
            if (mService.isLoggable(ScanCallbackAdvanced.TAG, Log.ERROR)) {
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
            if (mService.isLoggable(ScanCallbackAdvanced.TAG, Log.ERROR)) {
                TGRLog.e(TAG, "The advertisement packet is malformed: " + e.getMessage());
            }
        }
        return null;
    }

    private void handleIBeaconPacket(BluetoothDevice device, int rssi, IBeaconPacket iBeaconPacket) {
        int activeCount = group.activeCount();
        TGRLog.d(TAG, String.format("handleIBeaconPacket:%d %d", activeCount, threadPool.size()));
        // Drop finished threads from the pool.
        if (activeCount == 0) {
            threadPool.clear();
        } else {
            if (threadPool.size() > 0) {
                for (int i = threadPool.size() - 1; i >= 0; i--) {
                    Thread thread = threadPool.get(i);
                    if (!thread.isAlive()) {
                        threadPool.remove(i);
                    }
                }
            }
        }

        // Each iBeacon packet gets its own thread in group, and the listener is notified before
        // the service task.
        Thread thread = new Thread(group, new Runnable() {
            @Override
            public void run() {
                // Notify the iBeacon listener.
                notifyIBeaconPacketScanned(device, rssi, iBeaconPacket);

                // Notify the Tangerine service task.
                mService.getServiceTask().handleIBeaconPacket(device, rssi, iBeaconPacket);
            }
        });
        thread.start();
        // Added after start, so a thread that finishes quickly is still recorded and is removed on
        // a later call.
        threadPool.add(thread);
    }

    private void handleTGRPacket(BluetoothDevice device, int rssi, TGRPacket tgrPacket) {
        // Notify the TGR listener.
        notifyTGRPacketScanned(device, rssi, tgrPacket);
    }

    /**
     * Notify the iBeacon listener that a iBeacon packet is scanned nearby.
     */
    private void notifyIBeaconPacketScanned(BluetoothDevice device, int rssi, final IBeaconPacket iBeaconPacket) {
        // The swallow lets the worker go on to the service task call even if building the identity
        // or calling the listener fails.
        try {
            final BeaconIdentity beaconIdentity = new BeaconIdentity(
                    iBeaconPacket.getProximityUuid(), iBeaconPacket.getMajor(), iBeaconPacket.getMinor());
            // When workers for the same device overlap, the last put wins.
            tgrUUIDMap.put(device, beaconIdentity.getUUID().toString());

            BeaconReceiverServiceListener l = mService.getBeaconReceiverServiceListener();
            if (l != null) {
                l.onIBeaconPacketScanned(device, rssi, iBeaconPacket);
            }
        } catch (Throwable ignored) {
        }
    }

    private void notifyTGRPacketScanned(final BluetoothDevice device, final int rssi, final TGRPacket tgrPacket) {
        // This thread is not placed in group or threadPool, so the pruning above never sees it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    BeaconReceiverServiceListener l = mService.getBeaconReceiverServiceListener();
                    if (l != null) {
                        // Copied under the task's monitor, which guards the shared reading list.
                        ServiceTask.Data[] dataList;
                        synchronized (mService.getServiceTask()) {
                            // toArray takes a snapshot, so the loop below runs without the lock
                            // and does not see later changes to the list.
                            dataList = App.getInstance().getDataList().toArray(new ServiceTask.Data[0]);
                        }
                        for (ServiceTask.Data data : dataList) {
                            // Only matching beacon IDs reach the action lookup; each action for
                            // that identity becomes its own listener call.
                            if (data.identity.getBeaconID() != tgrPacket.getBeaconId()) continue;

                            List<BeaconAction> actions = mService.getActionListManager().lazyGetActionsByIdentity(data.identity);
                            for (BeaconAction action : actions)
                                l.onTGRPacketScanned(device, rssi, tgrPacket, action);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        };
        thread.start();
    }

    /**
     * Shared entry point for single and batch results. A record can reach both parsing paths.
     * Exceptions escaping the parsers or the thread startup are printed rather than thrown back to
     * the scanner.
     */
    private void onProcessResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null || scanRecord == null) {
            return;
        }

        // A zero RSSI is ignored.
        if (rssi == 0) {
            return;
        }

        try {
            // Try to parse the data as if it was an iBeacon packet.
            IBeaconPacket iBeaconResult = parseAsIBeaconPacket(scanRecord);
            if (iBeaconResult != null) handleIBeaconPacket(device, rssi, iBeaconResult);

            // Try to parse the data as if it was a TGR packet.
            TGRPacket tgrResult = parseAsTGRPacket(scanRecord);
            if (tgrResult != null) handleTGRPacket(device, rssi, tgrResult);
        }catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // A null results list throws inside the try and is printed. Null entries and entries
        // without a scan record are skipped one by one.
        super.onBatchScanResults(results);
        try {
            for (ScanResult scanResult : results) {
                if (scanResult != null && scanResult.getScanRecord() != null) {
                    byte[] scanRecord = scanResult.getScanRecord().getBytes();
                    onProcessResult(scanResult.getDevice(), scanResult.getRssi(), scanRecord);
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // The failure is only logged, at verbose level when enabled; nothing is retried or reset
        // here.
        if (mService.isLoggable(ScanCallbackAdvanced.TAG, Log.VERBOSE)) {
            TGRLog.v(TAG, "Scan failed : error code :: " + errorCode);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        TGRLog.e(TAG, "TGR ADV SCAN RUNNING :::::::::::::::::::::::::::::::::::::::::");
        // Results without a scan record are dropped here, before onProcessResult's own null
        // checks.
        if (result != null && result.getScanRecord() != null) {
            byte[] scanRecord = result.getScanRecord().getBytes();
            onProcessResult(result.getDevice(), result.getRssi(), scanRecord);
        }
    }
}
