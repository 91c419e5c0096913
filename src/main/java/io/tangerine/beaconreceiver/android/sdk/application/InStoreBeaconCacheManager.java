/*
 * Keeps one shared cache of detected in-store beacons, grouped by site, floor or beacon id
 * according to the configured range level, and decides whether the in-store button should show as
 * groups expire. pushInStoreBeaconToCache adds or updates an entry and makes sure a removal pass
 * is pending on a shared Timer. That pass reads the same map, drops stale entries and calls
 * onAreaOutCallback for each one, then calls onCacheRemoveTaskCompleted, which schedules the next
 * pass only while the map is not empty. initializeCache must run first, because both push and
 * lookup switch on the range level it sets.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.Context;
import android.content.Intent;

import io.tangerine.beaconreceiver.android.sdk.application.Beacon;
import io.tangerine.beaconreceiver.android.sdk.data.InStoreBeacon;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class InStoreBeaconCacheManager implements InStoreBeaconCacheRemoveTask.InStoreCacheRemoveListener {

    public static final long DEFAULT_IN_STORE_TIMER_INTERVAL = 1;
    public static final long DEFAULT_IN_STORE_OUT_TIMEOUT = 30;
    /**
     * The removal task iterates and removes entries on the Timer thread while pushes run on the
     * caller's thread; a concurrent map lets both proceed without a
     * ConcurrentModificationException. Keys are the site, floor or beacon id, depending on the
     * range level.
     */
    public final ConcurrentHashMap<Long, InStoreBeacon> mInStoreBeaconCacheMap = new ConcurrentHashMap<Long, InStoreBeacon>();
    /**
     * Acts as the pending-pass marker: scheduleTimerTask creates a task only while this is null,
     * and it is cleared when a pass completes or when the map is found empty.
     */
    public InStoreBeaconCacheRemoveTask mCacheRemoveTask;
    private final static InStoreBeaconCacheManager _instance = new InStoreBeaconCacheManager();
    private InStoreRangeLevel mInStoreRangeLevel;
    private long mInStoreTimerInterval;
    private long mInStoreOutTimeout;
    private Context mContext;
    private InStoreMode inStoreMode;
    private Timer mTimer;


    private InStoreBeaconCacheManager() {

    }


    public static InStoreBeaconCacheManager getInstance() {
        return _instance;
    }

    /**
     * Builds a new task for every pass because a java.util.TimerTask can be scheduled only once.
     * When the map is empty it only clears the marker, so the chain stops until the next push
     * starts it again.
     */
    private void scheduleTimerTask() {

        if (!mInStoreBeaconCacheMap.isEmpty()) {

            if (mCacheRemoveTask == null) {
                // The task copies the range level and timeout now, so a later initializeCache call
                // affects only passes created after it.
                mCacheRemoveTask = new InStoreBeaconCacheRemoveTask(mInStoreRangeLevel, mInStoreOutTimeout);
                mCacheRemoveTask.setInStoreCacheRemoveListener(this);
                // One timer (one thread) serves every pass. Interval is held in seconds, so 1
                // becomes a 1000 ms delay. The task runs once; rescheduling happens from
                // onCacheRemoveTaskCompleted.
                if (mTimer == null) {
                    mTimer = new Timer();
                }
                mTimer.schedule(mCacheRemoveTask, mInStoreTimerInterval * 1000);
                TGRLog.i("InStoreBeaconCacheManager", "InStoreCacheRemoveTaskTimer scheduled to run after " + mInStoreTimerInterval + " seconds.");
            } else {
                TGRLog.i("InStoreBeaconCacheManager", "InStoreCacheRemoveTaskTimer already scheduled");
            }

        } else {
            TGRLog.i("InStoreBeaconCacheManager", "InStoreBeacon cache is empty. Cancelling InStoreCacheRemoveTaskTimer ");
            mCacheRemoveTask = null;

        }
    }

    public long getCurrentSiteValuesFromCache() {

        if (mInStoreBeaconCacheMap.isEmpty()) {
            TGRLog.i("InStoreBeaconCacheManager", "InStoreBeacon cache is empty return 0 ");
            return 0;
        }

        long currentSiteCode;
        InStoreBeacon currentBeacon = null;

        // Pick the beacon with the strongest average signal
        for (Map.Entry<Long, InStoreBeacon> entry : mInStoreBeaconCacheMap.entrySet()) {
            InStoreBeacon inStoreBeacon = entry.getValue();
            // Each average is a sum divided by a count, and the count starts at 1. Example: A has
            // rssValue -150 over 3 detections, averaging -50; B has -120 over 2, averaging -60. A
            // wins because -50 is greater. On a tie the entry met first in iteration is kept.
            if (currentBeacon == null || (currentBeacon.rssValue / currentBeacon.detectCount) < (inStoreBeacon.rssValue / inStoreBeacon.detectCount)) {
                currentBeacon = inStoreBeacon;
            }
        }

        // Returns the chosen entry's id at the current level. onAreaOutCallback reads 0 as "no
        // area left", so an id that is itself 0 reads the same way.
        switch (mInStoreRangeLevel) {
            case SITE:
                currentSiteCode = currentBeacon != null ? currentBeacon.siteId : 0;
                return currentSiteCode;
            case BEACON:
                currentSiteCode = currentBeacon != null ? currentBeacon.beaconId : 0;
                return currentSiteCode;
            case FLOOR:
                currentSiteCode = currentBeacon != null ? currentBeacon.floorId : 0;
                return currentSiteCode;
        }

        return 0;
    }

    /**
     * Values of zero or less fall back to the defaults: an interval of 0 becomes 1 second and a
     * timeout of -5 becomes 30 seconds. UNKNOWN becomes SITE. The context is kept for later
     * broadcasts, and the mode picks which broadcast onAreaOutCallback sends.
     */
    public void initializeCache(Context mContext, long mInStoreTimerInterval, long mInStoreOutTimeout, InStoreRangeLevel mInStoreRangeLevel, InStoreMode mMode) {

        this.mInStoreTimerInterval = mInStoreTimerInterval > 0 ? mInStoreTimerInterval : DEFAULT_IN_STORE_TIMER_INTERVAL;
        this.mInStoreOutTimeout = mInStoreOutTimeout > 0 ? mInStoreOutTimeout : DEFAULT_IN_STORE_OUT_TIMEOUT;
        this.mInStoreRangeLevel = mInStoreRangeLevel == InStoreRangeLevel.UNKNOWN ? InStoreRangeLevel.SITE : mInStoreRangeLevel;
        this.mContext = mContext;
        this.inStoreMode = mMode;

    }

    @Override
    public void onCacheRemoveTaskStarted() {

    }

    @Override
    public void onCacheRemoveTaskCompleted() {

        mCacheRemoveTask = null;

        scheduleTimerTask();
    }

    /**
     * Runs on the Timer thread once per expired entry, after that entry has been removed, so the
     * lookup sees the cache without it. The button is updated only when no area is left: ALWAYS
     * keeps it shown without a ripple, and IN_STORE and OFF hide it. If another area remains,
     * nothing is sent.
     */
    @Override
    public void onAreaOutCallback(InStoreRangeLevel inStoreRangeLevel, long currentBeaconValue) {
        long currentSiteCode = getCurrentSiteValuesFromCache();
        if (currentSiteCode == 0) {
            if (inStoreMode == InStoreMode.ALWAYS) {
                Intent mIntent = new Intent();
                mIntent.putExtra("store_menu_visibility", true);
                mIntent.putExtra("store_menu_ripple_visibility", false);
                // The action is the app package name plus this suffix, the same string an attached
                // InStoreMenu registers for.
                mIntent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                mContext.getApplicationContext().sendBroadcast(mIntent);
            }

            // OFF and IN_STORE mode, hide UI
            if (inStoreMode == InStoreMode.IN_STORE || inStoreMode == InStoreMode.OFF) {
                Intent mIntent = new Intent();
                mIntent.putExtra("store_menu_visibility", false);
                mIntent.putExtra("store_menu_ripple_visibility", false);
                mIntent.setAction(InStoreMenu.getAction(mContext, ".sdk.IN_STORE_ACTION"));
                mContext.getApplicationContext().sendBroadcast(mIntent);
            }

        }
    }

    /**
     * At SITE level every beacon of one site shares a single entry, and its ids stay those of the
     * first beacon seen. Each later hit adds its RSSI to the running sum and bumps the count and
     * timestamp. Returns the key when a new entry is made and -1 when an existing one is updated;
     * for example, site 7's first push returns 7 and its next returns -1. UNKNOWN, or a level not
     * yet set, throws.
     */
    public long pushInStoreBeaconToCache(BeaconAction mAction, BeaconAreaEvent mAreaEvent) throws IllegalStateException {

        long currentBeaconSiteCode;
        InStoreBeacon currentBeaconInCache;

        switch (mInStoreRangeLevel) {
            case SITE:
                currentBeaconSiteCode = mAction.getBeacon().getSiteId();
                currentBeaconInCache = mInStoreBeaconCacheMap.get(currentBeaconSiteCode);
                break;
            case FLOOR:
                currentBeaconSiteCode = mAction.getBeacon().getFloorId();
                currentBeaconInCache = mInStoreBeaconCacheMap.get(currentBeaconSiteCode);
                break;
            case BEACON:
                currentBeaconSiteCode = mAction.getBeacon().getBeaconId();
                currentBeaconInCache = mInStoreBeaconCacheMap.get(currentBeaconSiteCode);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mInStoreRangeLevel);
        }

        InStoreBeacon mInStoreBeacon;
        if (currentBeaconInCache != null) {
            currentBeaconInCache.detectCount += 1;
            currentBeaconInCache.lastDetected = System.currentTimeMillis();
            currentBeaconInCache.rssValue += mAreaEvent.getRssi();
            TGRLog.i("InStoreBeaconCacheManager", "pushInStoreBeaconToCache " + " beacon detected and inserted at the second time Beacon id " + currentBeaconInCache.beaconId + " Current rss value " + currentBeaconInCache.rssValue + " Detection count " + currentBeaconInCache.detectCount);
            currentBeaconSiteCode = -1;
        } else {

            Beacon beacon = mAction.getBeacon();
            mInStoreBeacon = new InStoreBeacon(beacon.getBeaconId(), beacon.getFloorId(), beacon.getSiteId(), System.currentTimeMillis(), 1, mAreaEvent.getRssi());
            mInStoreBeaconCacheMap.put(currentBeaconSiteCode, mInStoreBeacon);
            TGRLog.i("InStoreBeaconCacheManager", "pushInStoreBeaconToCache " + " beacon detected and inserted at the first time" + " Beacon Id: " + beacon.getBeaconId()+" Current rss value " + mAreaEvent.getRssi());
        }
        // Runs on both paths, so the first push after the chain has stopped starts it again; if a
        // pass is already pending, it only logs.
        scheduleTimerTask();
        return currentBeaconSiteCode;
    }


    public enum InStoreMode {
        OFF,
        ALWAYS,
        IN_STORE;

        /**
         * 1 maps to ALWAYS, 2 to IN_STORE, and every other value, including 0, to OFF.
         */
        public static InStoreMode getInStoreMode(int value) {
            switch (value) {
                case 1:
                    return ALWAYS;
                case 2:
                    return IN_STORE;
                default:
                    return OFF;
            }
        }
    }


    public enum InStoreRangeLevel {
        SITE("site"),
        FLOOR("floor"),
        BEACON("beacon"),
        UNKNOWN("unknown"),;

        private final String value;

        InStoreRangeLevel(String value) {
            this.value = value;
        }


        public String getValue() {
            return value;
        }

        /**
         * Matching ignores case, so "Floor" gives FLOOR. Null, empty or unrecognised text gives
         * UNKNOWN, which initializeCache turns into SITE.
         */
        public static InStoreRangeLevel getInStoreRangeLevel(String inStoreRangeLevel) {

            if (inStoreRangeLevel == null || inStoreRangeLevel.isEmpty()) {
                return UNKNOWN;
            } else if (inStoreRangeLevel.equalsIgnoreCase(SITE.value)) {
                return SITE;
            } else if (inStoreRangeLevel.equalsIgnoreCase(FLOOR.value)) {
                return FLOOR;
            } else if (inStoreRangeLevel.equalsIgnoreCase(BEACON.value)) {
                return BEACON;
            }

            return UNKNOWN;
        }
    }
}
