/*
 * Runs one sweep over the manager's shared cache on the manager's Timer thread. Entries not
 * detected within the timeout are removed and reported to the listener with their id at the
 * configured range level. The listener is also told when the sweep starts and ends, so it can
 * schedule the next one.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import io.tangerine.beaconreceiver.android.sdk.data.InStoreBeacon;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

public class InStoreBeaconCacheRemoveTask extends TimerTask {

    private final InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel;
    private final long inStoreOutTimeout;
    private InStoreCacheRemoveListener inStoreCacheRemoveListener;


    /**
     * Both values are fixed at construction; the timeout is in seconds.
     */
    public InStoreBeaconCacheRemoveTask(InStoreBeaconCacheManager.InStoreRangeLevel mInStoreRangeLevel, long mInStoreOutTimeout) {
        this.inStoreRangeLevel = mInStoreRangeLevel;
        this.inStoreOutTimeout = mInStoreOutTimeout;
    }


    @Override
    public void run() {
        if (inStoreCacheRemoveListener != null) {
            inStoreCacheRemoveListener.onCacheRemoveTaskStarted();
        }

        long currentTime = System.currentTimeMillis();
        InStoreBeaconCacheManager inStoreBeaconCacheManager = InStoreBeaconCacheManager.getInstance();

        for (Iterator<Map.Entry<Long, InStoreBeacon>> iterator = inStoreBeaconCacheManager.mInStoreBeaconCacheMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, InStoreBeacon> entry = iterator.next();
            InStoreBeacon inStoreBeacon = entry.getValue();
            long timeDiff = currentTime - inStoreBeacon.lastDetected;
            // The timeout is in seconds and is compared in milliseconds. With 30, an entry last
            // seen 31000 ms ago is removed, while one seen exactly 30000 ms ago stays.
            if (timeDiff > inStoreOutTimeout * 1000) {
                TGRLog.i("InStoreBeaconCacheManager","item removed");
                // The entry is removed before the area-out callback, so the listener's own lookup
                // of the cache no longer sees it.
                iterator.remove();
                if (inStoreCacheRemoveListener != null) {
                    long currentValue;
                    switch (inStoreRangeLevel) {
                        case SITE:
                            currentValue = inStoreBeacon.siteId;
                            break;
                        case FLOOR:
                            currentValue = inStoreBeacon.floorId;
                            break;
                        case BEACON:
                            currentValue = inStoreBeacon.beaconId;
                            break;
                        default:
                            // Any level other than the three known ones is reported as -1.
                            currentValue = -1;
                            break;
                    }
                    inStoreCacheRemoveListener.onAreaOutCallback(inStoreRangeLevel, currentValue);
                }

            }
        }

        // Sent last, so the next pass is scheduled only after this sweep has finished.
        if (inStoreCacheRemoveListener != null) {
            inStoreCacheRemoveListener.onCacheRemoveTaskCompleted();
        }
    }


    public void setInStoreCacheRemoveListener(InStoreCacheRemoveListener inStoreCacheRemoveListener) {
        this.inStoreCacheRemoveListener = inStoreCacheRemoveListener;
    }

    public interface InStoreCacheRemoveListener {
        void onCacheRemoveTaskStarted();

        void onCacheRemoveTaskCompleted();

        void onAreaOutCallback(InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel, long currentBeaconValue);

    }
}
