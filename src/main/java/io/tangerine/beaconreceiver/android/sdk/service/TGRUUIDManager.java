/*
 * Supplies and caches the beacon UUIDs the service should match, taken from the auth response of
 * the service's access token manager. getTGRUUID loads the list on first use and, while online,
 * also fetches RSSI calibration and passes it to the service task. Later calls return the cached
 * public uuids array until updateUUIDs replaces it. isTargetUuid checks only that array, and
 * failures reach the service listener as NetworkUuidList errors.
 */
package io.tangerine.beaconreceiver.android.sdk.service;

import android.os.Build;
import android.util.Log;

import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetCalibrationAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetUuidListAppResponse;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

class TGRUUIDManager {
    public static final String TAG = "TGRUUIDManager";
    private final BeaconReceiverService mService;
    public UUID[] uuids;
    private GetUuidListAppResponse getUuidListAppResponse;

    public TGRUUIDManager(BeaconReceiverService service) {
        this.mService = service;
    }

    /**
     * Duplicates collapse in the HashSet, so the returned order is the set's order, not the
     * input's. Malformed entries are logged and skipped, and when none are valid the listener is
     * told and null is returned.
     */
    private UUID[] convertUUID(String[] listString) {
        HashSet<UUID> uuids = new HashSet<UUID>();
        for (int i = 0; i < listString.length; i++) {
            try {
                uuids.add(UUID.fromString(listString[i]));
            } catch (Exception e) {
                if (mService.isLoggable(TAG, Log.WARN)) {
                    TGRLog.w(TAG, "Malformed UUID: " + listString[i], e);
                }
            }
        }
        if (uuids.size() == 0) {
            pushExceptionToListener(new TGRException("Cannot get UUID."));
            return null;
        }
        return createUuidArray(uuids);
    }

    private UUID[] createUuidArray(Set<UUID> uuids) {
        if (uuids == null) {
            return null;
        }
        UUID[] array = new UUID[uuids.size()];
        uuids.toArray(array);
        return array;
    }

    private void pushExceptionToListener(TGRException exception) {
        if (mService.getBeaconReceiverServiceListener() != null) {
            mService.getBeaconReceiverServiceListener().onException(ErrorType.NetworkUuidList, exception);
        }
    }

    public UUID[] getTGRUUID() {
        try {
            // A non-null array is never refetched here; only a null uuids, which updateUUIDs can
            // also produce, lets a later call load again.
            if (uuids != null) {
                return uuids;
            }
            uuids = null;
            if (!mService.getAccessTokenManager().isValid()) {
                mService.getAccessTokenManager().refresh();
            }
            String accessToken = mService.getAccessTokenManager().getAccessToken();
            AuthAppResponse authAppResponse = mService.getAccessTokenManager().getAuthResponse();
            if (authAppResponse == null) {
                return uuids;
            }
            uuids = convertUUID(authAppResponse.getUuids());
            if (Net.isConnected(mService)) {
                // Both ideographic spaces (U+3000) and ASCII spaces become %20, so a model "A B"
                // is sent as "A%20B".
                String deviceModel = Build.MODEL.replaceAll("\u3000", "%20").replaceAll(" ", "%20");
                GetCalibrationAppResponse calibration = mService.getServerApi().getRSSICalibration(accessToken, deviceModel);
                if (calibration != null) {
                    mService.getServiceTask().setReceiveData(calibration.getOffset(), calibration.getMinRSSI(), calibration.getMaxRSSI());
                }
            } else {
                pushExceptionToListener(new TGRException("Network not available"));
            }
        } catch (Exception e) {
            // The catch covers every step above, so uuids assigned before a failure are still
            // returned.
            pushExceptionToListener(new TGRException(e));
        }
        return uuids;
    }

    public boolean isTargetUuid(UUID uuid) {
        try {
            if (uuids == null) {
                return false;
            }
            for (UUID item : uuids) {
                if (item.equals(uuid)) {
                    return true;
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return false;
    }

    public void updateUUIDs() {
        try {
            AuthAppResponse authAppResponse = mService.getAccessTokenManager().getAuthResponse();
            // With a null auth response the current uuids stay. With a list holding no valid UUID,
            // uuids becomes null and the next getTGRUUID loads again.
            if (authAppResponse != null)
                uuids = convertUUID(authAppResponse.getUuids());
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }
}
