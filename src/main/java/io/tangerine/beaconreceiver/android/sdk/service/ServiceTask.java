/*
 * Collects iBeacon readings passed to handleIBeaconPacket in the shared App data list, and
 * processes them in batches. A batch runs on this thread when enough readings arrive, or on a pool
 * thread when a main-looper timeout fires first. Each batch is grouped by beacon identity, its
 * RSSI is averaged and corrected by the static offset settings, and the result is mapped to a
 * proximity band. Comparing that band with the beacon's previous one builds area events for the
 * service listener's detection and action callbacks. State shared between calls includes the data
 * list, guarded by the task's monitor and a class-wide lock, each beacon's last RSSI and last
 * band, and the periodic forwarding window. requestDestory ends the loop, after which the timeout
 * is cancelled and the pool shut down.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverController;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker thread that batches iBeacon readings from the shared App data list, averages RSSI per
 * beacon, classifies proximity and notifies the service listener. Its monitor guards the data list
 * hand-off between handleIBeaconPacket, run and the timer-forced batch.
 */
public class ServiceTask extends Thread {
    public static final String TAG = "Tangerine.ServiceTask";
    /**
     * Zero-length array passed to toArray so the copy gets the list's element type; it is also
     * what remains when no batch is taken.
     */
    private static final Data[] EMPTY_DATA_ARRAY = new Data[]{};
    private static final int AREA_EVENT_TRIGGER_COUNT = 1;
    /**
     * Milliseconds a beacon may go unseen before checkAreaOut emits an area-out event for it.
     */
    private static final int TIMEOUT_FOR_AREA_OUT = 3000;
    /**
     * Threshold for convertEveryDataToEvent; at zero, the incremented change count always meets
     * it, so a single proximity change is enough.
     */
    private static final int CONSISTENT_CHANGE_COUNT = 0;
    /**
     * Static, so batch processing is serialised across every ServiceTask instance, not just this
     * one.
     */
    private static final Object BEACON_DATA_PROCESS = new Object();
    /**
     * Set by setReceiveData and read by offsetRSSI; being static, the values apply to all
     * instances.
     */
    private static Integer receiveMaxRssi;
    private static Integer receiveMinRssi;
    private static Integer receiveOffset;
    /**
     * Runs timer-forced batches. Each submitted job blocks on the task's monitor, which run()
     * releases only inside wait() or after its loop ends, so a forced batch proceeds only while
     * the worker is idle.
     */
    ExecutorService mResultProcessorThreadPool = Executors.newFixedThreadPool(5);
    /**
     * Timer callbacks run on the main thread and only hand the work to the pool, so batch
     * processing never runs on the main thread.
     */
    private Handler mProcessHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDataProcessRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mResultProcessorThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The task's monitor, as handleIBeaconPacket holds it while it adds a
                        // reading, so no reading comes between the copy and the clear.
                        synchronized (ServiceTask.this) {
                            beaconProcessing(true);
                        }
                    }
                });
            } catch (Exception e) {
                // Covers execute failing, such as the RejectedExecutionException thrown once the
                // pool has been shut down at the end of run().
                TGRLog.printStackTrace(e);
            }
        }
    };
    private final BeaconReceiverService mService;
    /**
     * Access-ordered (third argument true): get and put move an entry to the end, so iteration
     * starts at the least recently touched beacon, which checkAreaOut relies on to stop early.
     */
    private final LinkedHashMap<BeaconIdentity, Data> mIdentityToDataMap = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Read and written only under the task's monitor, in requestDestory and run.
     */
    private boolean isStopRequested;
    private List<BeaconAreaEvent> mAreaEventList = new ArrayList<>();
    /**
     * Last proximity per beacon, kept across batches; a beacon with no entry reads as NONE, so its
     * first event starts from NONE.
     */
    private HashMap<BeaconIdentity, BeaconProximity> mBeaconAndProximity = new HashMap<>();
    /**
     * Set by pushReceiveBeaconData when the forwarding period has passed and cleared by
     * checkAreaEvent after the batch; receiveBeaconDataStart is the window's start in epoch
     * milliseconds, with 0 meaning not yet opened.
     */
    private boolean isEnoughTimeReceiveBeaconData;
    private long receiveBeaconDataStart;

    /**
     * Jump limit between consecutive readings of one beacon: a difference of 10 or more drops the
     * new reading.
     */
    private int bigMoveValue = 10;
    /**
     * Last raw RSSI per beacon, including readings that were then dropped.
     */
    private final HashMap<BeaconIdentity, Integer> lastRSSI = new HashMap<>();

    public ServiceTask(BeaconReceiverService service) {
        super(TAG);
        mService = service;
    }

    /**
     * With force false, a batch is taken only when the list holds at least
     * getNeedCollectBeaconDataCount() readings; with force true, any non-empty list is taken.
     * Callers hold the task's monitor, and the copy and the clear happen under the lock, so no
     * reading is processed twice or lost.
     */
    private void beaconProcessing(boolean force) {
        // Everything from the copy to the listener callbacks runs under this lock, so listener
        // calls are made while holding it.
        synchronized (BEACON_DATA_PROCESS) {
            Data[] rssidatas = EMPTY_DATA_ARRAY;
            TGRLog.i("TIMER", "DATA PROCESS TIMER DATA " + App.getInstance().getDataList().size() + " FORCE PROCESS " + String.valueOf(force));
            // Example with a count of 5: three readings and force false take nothing; the same
            // three readings with force true form a batch.
            if (isCollectEnoughData() || force) {

                // toArray sizes a new array to the list; the clear right after empties the shared
                // list for the next batch.
                rssidatas = App.getInstance().getDataList().toArray(rssidatas);
                App.getInstance().getDataList().clear();
            }
            // Reached when nothing was taken or the forced list was empty, for example after
            // requestStopScan cleared it before the timer fired.
            if (rssidatas.length == 0) {
                return;
            }
            // Grouping then averaging gives one averaged reading per beacon per batch, which is
            // what checkAreaEvent classifies.
            HashMap<BeaconIdentity, List<Data>> identityToDatas = generateBeaconIdentityAndDatasHashMap(rssidatas);

            HashMap<BeaconIdentity, Integer> avgRssiMap = generateBeaconAndAvgRssiHashMap(rssidatas, identityToDatas);
            checkAreaEvent(avgRssiMap, identityToDatas);
        }
    }

    /**
     * Averages each beacon's readings with a long sum and integer division, which truncates toward
     * zero: -61 and -62 sum to -123, giving -61. The average then goes through offsetRSSI, so
     * every stored value is at least -100.
     */
    private HashMap<BeaconIdentity, Integer> generateBeaconAndAvgRssiHashMap(Data[] rssidatas, HashMap<BeaconIdentity, List<Data>> identityToDatas) {
        HashMap<BeaconIdentity, Integer> avgRssiMap = new HashMap<>();
        for (Map.Entry<BeaconIdentity, List<Data>> entry : identityToDatas.entrySet()) {
            List<Data> datas = entry.getValue();
            Long tmpTotalRssi = 0l;
            // Not reached from beaconProcessing, where every list holds at least one reading; an
            // empty list would average to 0.
            if (datas == null || datas.isEmpty()) {
                tmpTotalRssi = 0l;
            } else {
                for (Data d : datas) {
                    tmpTotalRssi += d.rssi;
                }
                tmpTotalRssi = tmpTotalRssi / datas.size();
            }
            avgRssiMap.put(entry.getKey(), offsetRSSI(tmpTotalRssi.intValue()));
        }
        return avgRssiMap;
    }

    /**
     * Keys match by BeaconIdentity's equals and hashCode; each beacon's list keeps the order of
     * the batch array, which is the order the readings were added.
     */
    private HashMap<BeaconIdentity, List<Data>> generateBeaconIdentityAndDatasHashMap(Data[] rssidatas) {
        HashMap<BeaconIdentity, List<Data>> identityToDatas = new HashMap<BeaconIdentity, List<Data>>();
        for (Data entry : rssidatas) {
            if (identityToDatas.get(entry.identity) == null) {
                List<Data> temp = new ArrayList<Data>();
                temp.add(entry);
                identityToDatas.put(entry.identity, temp);
            } else {
                List<Data> temp = identityToDatas.get(entry.identity);
                temp.add(entry);
                identityToDatas.put(entry.identity, temp);
            }
        }
        return identityToDatas;
    }

    /**
     * For each beacon, the event timestamp is that of its last reading in the batch, the band
     * comes from the averaged RSSI, and the previous band is read from mBeaconAndProximity before
     * it is overwritten. HashMap iteration handles beacons in no fixed order.
     */
    private void checkAreaEvent(HashMap<BeaconIdentity, Integer> avgRssiMap, HashMap<BeaconIdentity, List<Data>> identityToDatas) {
        long timestamp = System.currentTimeMillis();
        // Formatted time passed to every detection callback of this batch, separate from the
        // per-beacon millisecond timestamps.
        String now = TGRSystemInfo.getNowTimesatmpUTC();
        ArrayList<BeaconAreaEvent> list = new ArrayList<>();
        for (Map.Entry<BeaconIdentity, Integer> entry : avgRssiMap.entrySet()) {
            Integer avgRssi = entry.getValue();
            BeaconIdentity identity = entry.getKey();
            // The list follows arrival order, so this keeps the last reading's time.
            for (Data d : identityToDatas.get(identity)) {
                timestamp = d.timestamp;
            }
            BeaconProximity proximity = getCurrentProximity(avgRssi);
            Data data = new Data(entry.getKey(), proximity, timestamp, avgRssi, false);
            // Per-beacon forwarding happens before the listener hears about any area event below.
            pushReceiveBeaconData(data);
            BeaconProximity old = getLastProximity(identity);
            // Stored before the event is built, so the next batch compares against this batch's
            // band.
            mBeaconAndProximity.put(identity, proximity);
            BeaconAreaEvent areaEvent = new BeaconAreaEvent(identity, old, proximity, timestamp, avgRssi, identity.getBeaconID());
            list.add(areaEvent);
        }
        // Restarts the forwarding window only after a batch that was forwarded, so the whole batch
        // goes out together.
        if (isEnoughTimeReceiveBeaconData) {
            receiveBeaconDataStart = Calendar.getInstance().getTimeInMillis();
            isEnoughTimeReceiveBeaconData = false;
        }
        // The batch-wide callback comes first, then per-event detection and action handling;
        // between is true only when the band changed, as from NONE to NEAR on first sight.
        notifyDetectBeacons(list, now);
        for (BeaconAreaEvent areaEvent : list) {
            notifyDetectBeacon(areaEvent, areaEvent.getFrom() != areaEvent.getTo(), now);
            processAreaEvent(areaEvent, areaEvent.getFrom() != areaEvent.getTo());
        }


    }

    /**
     * Returns NONE for a beacon seen in no earlier batch.
     */
    private BeaconProximity getLastProximity(BeaconIdentity identity) {
        if (mBeaconAndProximity.get(identity) == null) {
            return BeaconProximity.NONE;
        } else {
            return mBeaconAndProximity.get(identity);
        }

    }

    /**
     * Bands come from the fixed thresholds of getRSSIDeterminations: -45 is IMMEDIATE, -60 NEAR,
     * -100 FAR and -101 UNKNOW, while any positive value is IMMEDIATE. Exactly 0 matches no branch
     * and stays NONE. Values from checkAreaEvent have passed offsetRSSI's -100 floor, so there
     * they are at worst FAR.
     */
    private BeaconProximity getCurrentProximity(int rssi) {
        int immediateUpper = getRSSIDeterminations()[0];
        int nearUpper = getRSSIDeterminations()[1];
        int farUpper = getRSSIDeterminations()[2];
        BeaconProximity now = BeaconProximity.NONE;
        if (rssi != 0 && rssi >= immediateUpper) {
            now = BeaconProximity.IMMEDIATE;
        } else if (rssi < immediateUpper && rssi >= nearUpper) {
            now = BeaconProximity.NEAR;
        } else if (rssi < nearUpper && rssi >= farUpper) {
            now = BeaconProximity.FAR;
        } else if (rssi < farUpper) {
            now = BeaconProximity.UNKNOW;
        }
        return now;
    }

    /**
     * Forwards data only once getReceiveBeaconDataPeriod() has elapsed since the window opened.
     * checkAreaEvent reopens the window after that batch, so every beacon of the batch is
     * forwarded; roughly one batch per period gets through.
     */
    private void pushReceiveBeaconData(Data data) {
        // The very first reading after start only opens the window and is not forwarded.
        if (receiveBeaconDataStart == 0) {
            receiveBeaconDataStart = Calendar.getInstance().getTimeInMillis();
            isEnoughTimeReceiveBeaconData = false;
        } else {
            // Example with a 10000 ms period: a batch 12000 ms after the window opened sets the
            // flag and forwards each beacon of that batch; the flag stays set until checkAreaEvent
            // resets it.
            if (Calendar.getInstance().getTimeInMillis() - receiveBeaconDataStart >= mService.getReceiveBeaconDataPeriod()) {
                isEnoughTimeReceiveBeaconData = true;
            }
        }
        if (isEnoughTimeReceiveBeaconData) {
            // Listener errors are caught so one failing callback does not stop the batch.
            try {
                if (mService.getBeaconReceiverServiceListener() != null) {
                    mService.getBeaconReceiverServiceListener().onReceiveBeaconData(data);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Reads the action's trigger condition as whole seconds; null, empty or non-numeric text fails
     * to parse and gives 0, meaning no interval.
     */
    private int getInterval(BeaconAction action) {
        int interval;
        try {
            String triggerCondition = action.getTriggerCondition();
            interval = Integer.parseInt(triggerCondition);
        } catch (Exception e) {
            if (mService.isLoggable(TAG, Log.WARN)) {
                action.getTriggerCondition();
            }
            interval = 0;
        }
        return interval;
    }

    private long getActionTimestamp(BeaconAction action) {
        return mService.getActionListManager().getActionTimestamp(
                action.getActionId());
    }

    /**
     * Returns true when no interval applies, when the action has no stored timestamp (0), or when
     * at least the interval has passed: with interval 30 and the last run 20000 ms ago, 30000 >
     * 20000, so it returns false.
     */
    private boolean hasElapsedEnough(BeaconAction action) {
        int interval = getInterval(action);
        if (interval <= 0) {
            return true;
        }
        long last = getActionTimestamp(action);
        if (last == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        long elapsed = (now - last);
        long interval_ms = convertIntervalToMilliseconds(interval);
        boolean has = (interval_ms <= elapsed);
        if (mService.isLoggable(TAG, Log.DEBUG) && !has) {
            String.format("Skipped invocation of the action. ID=%d, last=%d, current=%d, elapsed=%d, interval_ms=%d",
                    action.getActionId(), last, now, elapsed, interval_ms);
        }
        return has;
    }

    /**
     * Synchronized on the task's monitor, already held when called from handleIBeaconPacket. The
     * beacon id is looked up before the UUID filter; a reading whose UUID is not a target gives
     * null, and the caller ignores it.
     */
    private synchronized Data createData(BluetoothDevice bluetoothDevice,
                                         int rssi, IBeaconPacket iBeaconPacket) {
        BeaconIdentity identity = new BeaconIdentity(iBeaconPacket.getProximityUuid(),
                iBeaconPacket.getMajor(), iBeaconPacket.getMinor());
        identity.setBeaconID(mService.getActionListManager().getBeaconIdByIdentity(identity));
        if (!isTargetIdentity(identity)) {
            return null;
        }
        // Reception time; checkAreaEvent later uses it as the beacon's last-seen time in the
        // batch.
        long timestamp = System.currentTimeMillis();
        return new Data(identity, null, timestamp, rssi, false);
    }

    private boolean isTargetIdentity(BeaconIdentity identity) {
        return mService.getTGRUUIDManager().isTargetUuid(identity.getUUID());
    }

    private void updateActionTimestamp(BeaconAction action) {
        long timestamp = System.currentTimeMillis();
        mService.getActionListManager().setActionTimestamp(
                action.getActionId(), timestamp);
    }

    /**
     * 1000L makes the product a long, so large intervals do not overflow int: 3,000,000 seconds
     * gives 3,000,000,000 ms, beyond int range.
     */
    private long convertIntervalToMilliseconds(int interval) {
        return 1000L * interval;
    }

    /**
     * Called for every action of the beacon, before shouldTakeAction filters; exceptions from the
     * listener are logged and swallowed.
     */
    private void takeInStoreAction(BeaconAreaEvent event, BeaconAction action) {
        try {
            if (mService.getBeaconReceiverServiceListener() != null) {
                TGRLog.i(TAG, "TGR ACTION  START ACTION PROCESSING FOR INSTORE ACTION");
                mService.getBeaconReceiverServiceListener().onInStoreActionProcess(event, action);
            } else {
                TGRLog.i(TAG, "TGR ACTION REQUEST mService.getBeaconReceiverServiceListener null");
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * For each reading, the beacon's previous entry supplies from, an area event built from that
     * previous entry is queued, and the reading then replaces the entry. A beacon's first reading
     * only records itself.
     */
    private void convertEveryDataToEvent(Data[] rssidatas) {
        for (Data data : rssidatas) {
            Data last = mIdentityToDataMap.get(data.identity);
            if (last == null) {
                data.from = null;
            } else {
                data.from = last.proximity;
                if (data.from != data.proximity) {
                    ++data.consistent_change_count;
                    // With CONSISTENT_CHANGE_COUNT at 0, the first change already meets the
                    // threshold and resets the counter.
                    if (data.consistent_change_count >= CONSISTENT_CHANGE_COUNT) {
                        data.consistent_change_count = 0;
                        addAreaEvent(last);
                    }
                } else {
                    addAreaEvent(last);
                }
            }
            // put moves the beacon to the end of the access-ordered map.
            mIdentityToDataMap.put(data.identity, data);
        }
    }

    /**
     * Walks from the least recently touched beacon and stops at the first one seen within
     * TIMEOUT_FOR_AREA_OUT. Example at now 10000: the cutoff is 7000, so an entry stamped 6500
     * gets an out event (to null) and is removed, while one stamped 7500 ends the walk.
     */
    private void checkAreaOut() {
        long now = System.currentTimeMillis();
        long timeout_for_area_out = (now - TIMEOUT_FOR_AREA_OUT);
        ArrayList<BeaconIdentity> removeList = new ArrayList<>();
        for (Map.Entry<BeaconIdentity, Data> entry : mIdentityToDataMap.entrySet()) {
            BeaconIdentity identity = entry.getKey();
            Data data = entry.getValue();
            if (timeout_for_area_out < data.timestamp) {
                break;
            }
            addAreaEvent(data.identity, data.proximity, null, now, data.rssi);
            removeList.add(identity);

        }

        // Removal is deferred to here because removing during the entrySet iteration would throw
        // ConcurrentModificationException.
        for (BeaconIdentity identity : removeList) {
            mIdentityToDataMap.remove(identity);
        }

    }

    /**
     * A TGRException from the action lookup is reported to the listener as
     * ErrorType.NetworkActionList and stops handling of the remaining actions for this event.
     */
    private void processAreaEvent(BeaconAreaEvent event, boolean between) {
        try {
            List<BeaconAction> actionList =
                    mService.getActionListManager().lazyGetActionsByIdentity(event.getIdentity());
            // No action list means no in-store or action callbacks for this event.
            if (actionList == null) {
                return;
            }
            TGRLog.i(TAG, "TGR ACTION REQUEST " + actionList.size());
            for (BeaconAction action : actionList) {
                takeInStoreAction(event, action);
                if (!shouldTakeAction(event, action)) {
                    continue;
                }
                if (event.getBeaconId() == 0) {
                    // The first sight of a beacon comes before its action list gave its id.
                    event = new BeaconAreaEvent(event.getIdentity(), event.getFrom(), event.getTo(),
                            event.getTimestamp(), event.getRssi(), action.getBeacon().getBeaconId());
                }
                // Uses the event as rebuilt above, which also stays in place for the later actions
                // of this loop.
                takeAction(event, action, between);

            }
        } catch (TGRException e) {
            if (mService.getBeaconReceiverServiceListener() != null) {
                mService.getBeaconReceiverServiceListener().onException(
                        ErrorType.NetworkActionList, e);
            }
        }
    }

    /**
     * Major and minor must match the action's beacon. With the gateway setting "on", only RSSI
     * counts: an action rssi of 0 always passes, an event rssi of 0 fails, and otherwise the event
     * must be strictly stronger, so with -70 required, -65 passes and -70 fails. Otherwise the
     * trigger timing and distance decide.
     */
    private boolean shouldTakeAction(BeaconAreaEvent event, BeaconAction action) {
        if ((event.getIdentity().getMajor() != action.getBeacon().getMajor())) {
            return false;
        }
        if (event.getIdentity().getMinor() != action.getBeacon().getMinor()) {
            return false;
        }
        BeaconAreaEventType triggerTiming = action.getTriggerTiming();
        BeaconProximity triggerDistance = action.getTriggerDistance();
        if (!TextUtils.isEmpty(action.getGwSet()) && action.getGwSet().equals("on")) {
            if (action.getrssi() == 0) {
                return true;
            } else if (event.getRssi() == 0) {
                return false;
            } else if (event.getRssi() <= action.getrssi()) {
                return false;
            }
            return true;
        } else {
            // AREA_IN does not check the event's own type: any event passes when the distance is
            // NONE or equals the new band.
            if (triggerTiming == BeaconAreaEventType.AREA_IN) {
                if (triggerDistance == BeaconProximity.NONE) {
                    return true;
                } else if (triggerDistance == event.getTo()) {
                    return true;
                }
            } else if (event.isAreaOut() && triggerTiming == BeaconAreaEventType.AREA_OUT) {
                if (triggerDistance == BeaconProximity.NONE) {
                    return true;
                } else if (triggerDistance == event.getFrom()) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * between is passed through to onTakeAction unchanged.
     */
    private void takeAction(BeaconAreaEvent event, BeaconAction action, boolean between) {
        notifyTakeAction(event, action, between);

    }

    private void notifyTakeAction(BeaconAreaEvent event, BeaconAction action, boolean between) {
        try {
            if (mService.getBeaconReceiverServiceListener() != null) {
                TGRLog.i(TAG, "TGR ACTION REQUEST START ACTION PROCESSING");
                mService.getBeaconReceiverServiceListener().onTakeAction(event, action, between);
            } else {
                TGRLog.i(TAG, "TGR ACTION REQUEST mService.getBeaconReceiverServiceListener null");
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }


    /**
     * Builds the event from the entry's own from and proximity.
     */
    private void addAreaEvent(Data data) {
        addAreaEvent(data.identity, data.from, data.proximity, data.timestamp, data.rssi);
    }

    /**
     * Passes the identity's minor as the event's last constructor argument and appends the event
     * to mAreaEventList.
     */
    private void addAreaEvent(BeaconIdentity identity, BeaconProximity from,
                              BeaconProximity to, long timestamp, int rssi) {
        int count = identity.getMinor();
        BeaconAreaEvent event = new BeaconAreaEvent(identity, from, to, timestamp, rssi, count);
        mAreaEventList.add(event);
    }

    /**
     * Throwables from the listener are swallowed, so a failing callback cannot stop batch
     * processing.
     */
    private void notifyAreaEvent(BeaconAreaEvent event, BeaconAction action) {
        try {
            if (mService.getBeaconReceiverServiceListener() != null) {
                mService.getBeaconReceiverServiceListener().onAreaEvent(event, action);
            }
        } catch (Throwable t) {
            // Nothing to do.
        }
    }

    private void notifyDetectBeacon(BeaconAreaEvent event, boolean between, String now) {
        try {
            if (mService.getBeaconReceiverServiceListener() != null) {
                mService.getBeaconReceiverServiceListener().onDetectBeacon(event, between, now);
            }
        } catch (Throwable t) {
            // Nothing to do.
        }
    }

    /**
     * Only events whose beacon has a non-empty action list go out, and the call is skipped when
     * none do. Because the catch also covers the action lookups, one failing lookup drops the
     * whole callback for the batch.
     */
    private void notifyDetectBeacons(List<BeaconAreaEvent> events, String now) {
        try {
            if (mService.getBeaconReceiverServiceListener() != null) {
                List<BeaconAreaEvent> tempList = new ArrayList<>();
                for (BeaconAreaEvent event : events) {
                    List<BeaconAction> actionList =
                            mService.getActionListManager().lazyGetActionsByIdentity(
                                    event.getIdentity());
                    if (actionList == null || actionList.isEmpty()) {
                        continue;
                    }
                    tempList.add(event);
                }
                if (!tempList.isEmpty()) {
                    mService.getBeaconReceiverServiceListener().onDetectBeacons(tempList, now);
                }
            }
        } catch (Throwable t) {
            // Nothing to do.
        }
    }

    /**
     * Inner (non-static) class, so each Data holds a reference to its ServiceTask. The same type
     * carries raw readings (proximity null) and per-batch averages (proximity set).
     */
    public class Data {
        final boolean reliable;
        public final BeaconIdentity identity;
        public final BeaconProximity proximity;
        public long timestamp;
        public int rssi;
        BeaconProximity from;
        int consistent_change_count;
        int count;

        /**
         * _reliable is a Boolean unboxed on assignment, so passing null throws
         * NullPointerException.
         */
        public Data(BeaconIdentity _identity, BeaconProximity _proximity,
                    long _timestamp, int _rssi, Boolean _reliable) {
            identity = _identity;
            proximity = _proximity;
            timestamp = _timestamp;
            rssi = _rssi;
            reliable = _reliable;

        }

        /**
         * Timestamp and from are left out of the text.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("beacon=");
            builder.append(this.identity);
            builder.append("| proximity=");
            builder.append(this.proximity);
            builder.append("| rssi=");
            builder.append(this.rssi);
            return builder.toString();
        }
    }

    /**
     * Forwards the site straight to the service listener; nothing here touches the beacon
     * pipeline.
     */
    public void onGeoFenceService(GeoFenceReceiverActionList.Site site) {
        mService.getBeaconReceiverServiceListener().executeGeoFenceAction(site);
    }

    /**
     * Runs on the caller's thread under the task's monitor. The jump filter comes after the
     * nearby-API hand-off, so readings it drops still reach that list. The timer starts when the
     * list goes from empty to non-empty and is cleared when the count is reached.
     */
    public synchronized void handleIBeaconPacket(BluetoothDevice bluetoothDevice,
                                                 int rssi, IBeaconPacket iBeaconPacket) {

        Data data = createData(bluetoothDevice, rssi, iBeaconPacket);
        if (data == null) {
            return;
        }
        // Only negative RSSI values go to the nearby beacon list; 0 or positive values skip it but
        // still continue below.
        if (rssi < 0) {
            App.getInstance().addBeaconDataForNearbyBeaconAPI(data);
        }
        // Drop a reading that jumps too far from the same beacon's previous one
        Integer last = lastRSSI.put(data.identity, rssi);
        // The new value is stored even when dropped: with a previous -60, a -72 is dropped (jump
        // 12) but becomes the reference, so a following -70 is kept.
        if (last != null && Math.abs(last - rssi) >= bigMoveValue) {
            return;
        }
        // Restarting here gives one pending timeout per batch, measured from its first reading.
        if (App.getInstance().getDataList().isEmpty()) {
            removeProcessTimer();
            startProcessTimer();
        }
        App.getInstance().getDataList().add(data);
        // At the count, the timeout is cancelled and the worker is woken to process at once.
        if (App.getInstance().getDataList().size() >= getNeedCollectBeaconDataCount()) {
            removeProcessTimer();
            // Wakes run(), which is inside wait(); it proceeds once this method returns and
            // releases the monitor.
            notify();
        }


    }

    /**
     * Removing a callback that is not pending has no effect, so callers need not track whether a
     * timer is pending.
     */
    private void removeProcessTimer() {
        try {
            mProcessHandler.removeCallbacks(mDataProcessRunnable);
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Fires mDataProcessRunnable on the main looper after getMaximumWaitTimeForDataCollect()
     * milliseconds, forcing a batch of whatever has been collected by then.
     */
    private void startProcessTimer() {
        try {
            mProcessHandler.postDelayed(mDataProcessRunnable, getMaximumWaitTimeForDataCollect());
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Builds a new table on each call, picked by exact Build.MODEL match with a fallback for other
     * models; each of the six getters below reads one index.
     */
    private static double[] getDeterminations() {
        double[] retVals;
        if ("SOL26".equals(Build.MODEL)) {
            retVals = new double[]{0.15d, 0.15d, 0.2d, 2d, 2.2d, 2.4d};
        } else if ("Nexus 6".equals(Build.MODEL)) {
            retVals = new double[]{0.15d, 0.18d, 0.33d, 3.7d, 4d, 4.5d};
        } else if ("Nexus 5".equals(Build.MODEL)) {
            retVals = new double[]{0.08d, 0.10d, 0.3d, 1.78d, 1.8d, 2d};
        } else {
            retVals = new double[]{0.08d, 0.10d, 0.15d, 0.7d, 1d, 1.8d};

        }
        return retVals;
    }

    private static double getImmediateReliableUpper() {
        return getDeterminations()[0];
    }

    private static double getImmediateUpper() {
        return getDeterminations()[1];
    }

    private static double getNearReliableLower() {
        return getDeterminations()[2];
    }

    private static double getNearReliableUpper() {
        return getDeterminations()[3];
    }

    private static double getNearUpper() {
        return getDeterminations()[4];
    }

    private static double getFarReliableLower() {
        return getDeterminations()[5];
    }

    /**
     * Thresholds in descending order, read by getCurrentProximity and, negated, by
     * generateOffsetRSSI; a new array is built on each call.
     */
    private static int[] getRSSIDeterminations() {
        return new int[]{
                -50, //IMMEDIATE
                -75, //NEAR
                -100, //FAR
        };
    }

    /**
     * Calling it again has no effect. The notify wakes run(), which may process once more before
     * it sees the flag and exits.
     */
    public synchronized void requestDestory() {
        if (isStopRequested) {
            return;
        }
        isStopRequested = true;
        notify();
    }

    /**
     * Clears the tracked beacons and pending readings but keeps each beacon's last band and last
     * RSSI. The notify makes run() find the list empty and wait again. A pending timer is not
     * cancelled; when it fires on the empty list, beaconProcessing returns at once.
     */
    public synchronized void requestStopScan() {
        mIdentityToDataMap.clear();
        App.getInstance().getDataList().clear();
        notify();
    }

    /**
     * Holds the monitor for the whole loop. wait() releases it so handleIBeaconPacket can add
     * readings. The loop ends once requestDestory has been called, and the task's timer and pool
     * end with it.
     */
    @Override
    public synchronized void run() {
        // The wait sits under an if, not a loop: after any notify, even one with too few readings,
        // beaconProcessing(false) is called, and it takes nothing unless the count is met.
        while (!isStopRequested) {
            if (isNeedToWaitCollectData()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps going until isStopRequested is
                    // set.
                    e.printStackTrace();
                }
            }
            beaconProcessing(false);
        }
        // Cancels the pending timeout, then stops the pool from accepting new work; jobs already
        // queued still run.
        removeProcessTimer();
        mResultProcessorThreadPool.shutdown();
    }

    /**
     * Returns null when the service or its action list manager is absent.
     */
    public List<BeaconReceiverController.BeaconInfoForWebAPI> filterActionListBeacons(Data[] datas) {
        if (mService != null) {
            ActionListManager actionListManager = mService.getActionListManager();
            if (actionListManager != null) {
                return actionListManager.filterActionListBeacons(datas);
            }
        }
        return null;
    }

    /**
     * Adds a correction to the averaged RSSI: the min/max rule applies when both values are set
     * and non-zero, a non-zero receiveOffset replaces it, and the sum is floored at -100. Example:
     * an offset of 5 turns -80 into -75, and an offset of -5 turns -98 into -103, returned as
     * -100.
     */
    private Integer offsetRSSI(int rssi) {
        Integer offRSSI = 0;
        String model = Build.MODEL;
        if (receiveMinRssi != null && receiveMaxRssi != null) {
            if (receiveMinRssi != 0 && receiveMaxRssi != 0) {
                offRSSI = generateOffsetRSSI(rssi, receiveMinRssi, receiveMaxRssi);
            }
        }

        if (receiveOffset != null) {
            if (receiveOffset != 0) {
                offRSSI = receiveOffset;
            }
        }
        if (offRSSI + rssi < -100) {
            return -100;
        } else {
            return rssi + offRSSI;
        }
    }

    /**
     * Instance method that writes static fields, so it changes the correction for every
     * ServiceTask; null or 0 disables a setting.
     */
    public void setReceiveData(Integer receiveOffset, Integer receiveMinRssi, Integer receiveMaxRssi) {
        ServiceTask.receiveMinRssi = receiveMinRssi;
        ServiceTask.receiveMaxRssi = receiveMaxRssi;
        ServiceTask.receiveOffset = receiveOffset;
    }

    /**
     * min and max are positive magnitudes. With min 40 and max 70: -30 is above -40 and gets 0,
     * -55 lies in (-70, -41] and gets -(50 - 40 + 1) = -11, and -80 is at or below -70 and gets
     * -(75 - 70 + 1) = -6.
     */
    private Integer generateOffsetRSSI(int rssi, int min, int max) {
        Integer result = 0;
        // Negating the thresholds gives 50 and 75.
        int immediateReliableUpper = -getRSSIDeterminations()[0];
        int nearReliableUpper = -getRSSIDeterminations()[1];
        if (rssi > -min) {
            result = 0;
        } else if (rssi <= -(min + 1) && rssi > -max) {
            result = -(immediateReliableUpper - (min) + 1);
        } else if (rssi <= -max) {
            result = -(nearReliableUpper - (max) + 1);
        }
        return result;
    }

    public long getMaximumWaitTimeForDataCollect() {
        return mService.getMaximumWaitTimeForDataCollect();
    }

    public long getNeedCollectBeaconDataCount() {
        return mService.getNeedCollectBeaconDataCount();
    }

    private boolean isNeedToWaitCollectData() {
        // True while fewer readings than the count are held, and for an empty list whatever the
        // count, so run() waits on the monitor instead of looping on beaconProcessing.
        return App.getInstance().getDataList().size() == 0 || App.getInstance().getDataList().size() < getNeedCollectBeaconDataCount();
    }

    /**
     * True for a non-empty list at or above the count; with a count of 0 or less, any non-empty
     * list qualifies, and handleIBeaconPacket then wakes the worker on every reading.
     */
    private boolean isCollectEnoughData() {
        return App.getInstance().getDataList().size() != 0 && App.getInstance().getDataList().size() >= getNeedCollectBeaconDataCount();
    }


}
