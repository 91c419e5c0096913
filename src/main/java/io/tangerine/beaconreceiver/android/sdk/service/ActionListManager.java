package io.tangerine.beaconreceiver.android.sdk.service;

import android.text.TextUtils;
import android.util.Log;

import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.application.Beacon;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverController;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionListAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.StatusCode;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ActionListManager {

    // ------------------------------
    // Constants
    // ------------------------------

    public static final String TAG = "ActionListManager";

    private static final String SAVE_TIME = "save_time";

    // ------------------------------
    // Instance field
    // ------------------------------

    /**
     * The owning service.
     */
    private final BeaconReceiverService mService;

    private ArrayList<String> errorBeaconArray = new ArrayList<String>();

    private long lastErrorDate;
    private long lastGetActionDate;
    private final Map<Long, Long> mActionIdToTimestampMap = new HashMap<Long, Long>();

    private Map<Long, BeaconAction> mActionIdToActionMap;
    private Map<BeaconIdentity, List<BeaconAction>> mIdentityToActionsMap;
    private Map<BeaconIdentity, Integer> mIdentityToBeaconIdMap;
    private UUID[] mUuidArray;
    private Set<UUID> mUuidSet;

    /**
     * The consistent set i.e. member of identities, actions and beacons.
     */
    private BeaconReceiverActionList mActionList;

    /**
     * Store the access result of action list from server.
     */
    private HashMap<String, Object> beaconIdentityAndBeaconAction = new HashMap<String, Object>();

    private HashMap<BeaconIdentity, Date> beaconIdentityAndSetDate = new HashMap<BeaconIdentity, Date>();
    public ActionListManager(BeaconReceiverService service) {
        mService = service;
    }
    /**
     * Returns true if iden is one of the beacons in the current action list, or one of the beacons
     * attached to beaconActions. UUIDs are compared ignoring case. Any exception is logged and
     * gives false.
     */
    private boolean checkSameStore(List<BeaconAction> beaconActions, BeaconIdentity iden) {
        boolean check = false;
        try {
            if (mActionList != null) {
                for (BeaconReceiverActionList.Beacon beacon : mActionList.beacons) {
                    if (beacon.minor == iden.getMinor() && beacon.major == iden.getMajor()
                            && beacon.uuid.toLowerCase().equals(iden.getUUID().toString().toLowerCase())) {
                        check = true;
                        break;
                    }
                }
            }

            for (BeaconAction beaconAction : beaconActions) {
                if (beaconAction.getBeacon().getMinor() == iden.getMinor()
                        && beaconAction.getBeacon().getMajor() == iden.getMajor()
                        && beaconAction.getBeacon().getUuid().toLowerCase()
                                .equals(iden.getUUID().toString().toLowerCase())) {
                    check = true;
                    break;
                }
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }

        return check;
    }

    /**
     * Clear the access result from server.
     */
    public void clearCache() {
        try {
            errorBeaconArray.clear();
            lastErrorDate = 0;
            lastGetActionDate = 0;
            mActionList = new BeaconReceiverActionList();
            beaconIdentityAndBeaconAction.clear();
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Filter get action list compliant beacons from beacons in Task.
     * @param taskDatas Beacon information acquired by scan
     * @return beacon information acquired by Android SDK
     */
    public List<BeaconReceiverController.BeaconInfoForWebAPI> filterActionListBeacons(ServiceTask.Data[] taskDatas) {
        // Array of Beacons that satisfy the condition defined at the action list
        List<BeaconReceiverController.BeaconInfoForWebAPI> fBeacons = null;
        // Lists all of the beacons for GetActionListForStore result stored in ActionListManager
        if ((mActionList != null) && (mActionList.beacons != null)) {
            // Returns null, not an empty list, when no action list has been stored yet. Each
            // scanned beacon is added at most once, using the first list entry that matches it.
            BeaconReceiverActionList.Beacon[] beacons = mActionList.beacons;
            // Put the beacon that fits the criteria for the array
            fBeacons = new ArrayList<BeaconReceiverController.BeaconInfoForWebAPI>();
            for (ServiceTask.Data data : taskDatas) {
                // Beacon identification information
                int major = data.identity.getMajor();
                int minor = data.identity.getMinor();
                String uuid = data.identity.getUUID().toString();
                // Search action list by findings beacon identified information
                // if hit add the element
                for (BeaconReceiverActionList.Beacon beacon : beacons) {
                    if (beacon.major == major && beacon.minor == minor && uuid.equalsIgnoreCase(beacon.uuid)) {
                        fBeacons.add(new BeaconReceiverController.BeaconInfoForWebAPI(beacon.beaconId, uuid, major,
                                minor, data.rssi));
                        break;
                    }
                }
            }
        }
        // Return action list compliant beacons
        return fBeacons;
    }

    /**
     * Returns the BeaconAction for the action ID.
     */
    public BeaconAction getActionByActionId(int aActionId) {
        // The id-based maps are guarded by this object's lock, and the timestamp map is guarded by
        // its own lock.
        synchronized (this) {
            BeaconAction action = null;
            if (mActionIdToActionMap != null) {
                action = mActionIdToActionMap.get(((long) aActionId));
            }
            return action;
        }
    }

    /**
     * Reads the cache only and never calls the server. Returns the first cached action whose
     * beacon matches major, minor and UUID (ignoring case), or null.
     */
    public BeaconAction getActionByIdentifyWoWebAccess(BeaconIdentity iden) {
        List<BeaconAction> result = null;
        String mUuidStringLowerCase = iden.getUUID().toString();
        result = (List<BeaconAction>) beaconIdentityAndBeaconAction.get(mUuidStringLowerCase);
        if ((result == null) || (result.isEmpty())) {
            return null;
        }

        for (BeaconAction act : result) {
            Beacon b = act.getBeacon();
            if ((b.getMinor() == iden.getMinor()) && (b.getMajor() == iden.getMajor())
                    && (b.getUuid().equalsIgnoreCase(iden.getUUID().toString()))) {
                return act;
            }
        }

        return null;
    }

    /**
     * Returns the trigger timestamp for the BeaconAction having actionId.
     */
    public long getActionTimestamp(long actionId) {
        synchronized (mActionIdToTimestampMap) {
            Long val = mActionIdToTimestampMap.get(actionId);
            // 0 means no trigger has been recorded for this action.
            return (val == null) ? 0 : val.longValue();
        }
    }

    /**
     * Downloads the current action list from the server and returns
     * the list of the actions of the specified beacon.
     * 
     * @return null if the list is not obtained.
     */
    public List<BeaconAction> getActionsByIdentityFromServer(BeaconIdentity aIdentity) throws TGRException {
        List<BeaconAction> result = new ArrayList<BeaconAction>();
        boolean isProcess = true;

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Long.parseLong throws NumberFormatException if the setting is null or not numeric, and
        // the caller sees that exception.
        long interval1 = Long.parseLong(mService.getAccessTokenManager().getAuthResponse().getActionListRequestInterval1()) * 1000;
        long interval2 = Long.parseLong(mService.getAccessTokenManager().getAuthResponse().getActionListRequestInterval2()) * 1000;

        // Back-off before asking the server again. After one failed lookup the wait is interval1,
        // after two or more it is interval2. Both settings are in seconds, so "30" becomes 30000
        // ms.
        if (errorBeaconArray.size() == 1) {
            if ((currentTime-lastErrorDate) < interval1) {
                isProcess = false;
            }
        } else if (errorBeaconArray.size() >= 2) {
            if ((currentTime-lastErrorDate) < interval2) {
                isProcess = false;
            }
        }


        GetActionListAppResponse response = null;
        if (isProcess) {
            response = downloadActionListWithRetry(aIdentity);
            if (response != null) {
                if (mService.getBeaconReceiverServiceListener() != null) {
                    mService.getBeaconReceiverServiceListener().checkInitParamUpdateTime(response.getInitParamsUpdateTime());
                }
                String returnCode = response.getStatusMessage();
                // These two status messages are matched exactly. Each one records the failure time
                // and adds this identity to the error list, which lengthens the next back-off.
                if (returnCode.equals("No action found")) {
                    lastErrorDate = currentTime;
                    errorBeaconArray.add(aIdentity.toString());
                    return null;
                } else if (returnCode.equals("No beacon found for beaconID")) {
                    lastErrorDate = currentTime;
                    errorBeaconArray.add(aIdentity.toString());
                    return null;
                }
            }
        } else {
            return null;
        }
        // Create a list and actions from response of getActionListForStoreApp result
        BeaconReceiverActionList actionList = buildActionList(response);

        // Organize the data
        if (actionList.beacons == null) {
            throw new TGRException("Can not get beacon data from GetActionListAppResponse.");
        } else if (actionList.actions == null || actionList.actions.length == 0) {
            // When it acquire Action data 0 case
            lastErrorDate = currentTime;
            errorBeaconArray.add(aIdentity.toString());
            return null;
        } else {
            // Put the Action list for the last execution date
            mActionList = actionList;
            mIdentityToBeaconIdMap = createIdentityToBeaconIdMap(actionList);
            // A successful list resets the failure count, so the next failure falls back to the
            // shorter interval1.
            errorBeaconArray.clear();
        }

        // Search actions for beacon , and Beacon
        for (BeaconReceiverActionList.Beacon iterBeacon : actionList.beacons) {
            // The UUID comparison ignores case, like the other lookups in this class. A beacon sent
            // with no action list has no actions to add.
            if (iterBeacon.uuid.equalsIgnoreCase(aIdentity.getUUID().toString()) && iterBeacon.actionIds != null) {
                for (long i : iterBeacon.actionIds) {
                    // The id-to-action map is built again from actionList each time. The action
                    // objects returned are new ones built from this response.
                    BeaconAction action = createActionIdToActionMap(actionList).get(i);

                    if (action != null) {

                        long floorId = iterBeacon.floorId;

                        // Search the Floor ID which Beacon belongs to
                        String floorName = "";
                        String building = "";
                        String city = "";
                        String position = "";
                        String inStore = "";

                        for (int j = 0; j < actionList.floors.length; j++) {
                            if (actionList.floors[j].floorID == floorId) {
                                // If the floor ID is the same, look up the sites of the floor

                                // update floor name
                                floorName = actionList.floors[j].name;
                                int siteId = actionList.floors[j].siteID;
                                // Update building city inStore and create a new beacon for each matching site
                                for (int l = 0; l < actionList.sites.length; l++) {
                                    if (actionList.sites[l].siteID == siteId) {
                                        building = actionList.sites[l].name;
                                        city = actionList.sites[l].address;
                                        // inStore is taken from the matching site, wherever it
                                        // stands in the sites array.
                                        inStore = actionList.sites[l].inStore; // update inStore
                                        TGRLog.i("siteInStore", "siteInStore value " + inStore);
                                        position = actionList.sites[l].latitude + ":" + actionList.sites[l].longitude;

                                        Beacon tbeacon = new Beacon(iterBeacon.uuid, iterBeacon.beaconId, iterBeacon.major,
                                                iterBeacon.minor,
                                                building,
                                                city,
                                                floorName,
                                                position,
                                                inStore);
                                        tbeacon.setFloorId(floorId);
                                        tbeacon.setSiteId(siteId);
                                        tbeacon.setInStore(inStore);

                                        // Each matching site replaces the action's beacon, so the
                                        // last matching site in array order decides building, city,
                                        // position and inStore.
                                        action.setBeacon(tbeacon);
                                    }
                                }
                            }
                        }

                        // Whether the action has a beacon
                        if (action.getBeacon() != null) {
                            result.add(action);
                        }
                    } // Whether Action exists
                } // Loop of Action IDs
            } // Match the beacon identifier
        }

        // Return an action if there is an action that corresponds to the beacon
        if (result.size() == 0) {
            // An empty result throws instead of returning an empty list. This happens when no
            // beacon UUID matched or no floor linked an action to a beacon.
            throw new TGRException("Can not get beacon data from BeaconAction.");
        }

        return result;
    }

    public List<BeaconAction> lazyGetActionsByIdentity(BeaconIdentity identity) throws TGRException {

        String mUuidStringLowerCase = identity.getUUID().toString();

        long currentTime = Calendar.getInstance().getTimeInMillis();
        long interval = Long.parseLong(mService.getAccessTokenManager().getAuthResponse().getActionListRequestInterval1()) * 1000;


        // The cache maps a UUID string to a list of actions. It also stores the last save time
        // under SAVE_TIME, so entries have to be cast on the way out.
        List<BeaconAction> result = (List<BeaconAction>)
                beaconIdentityAndBeaconAction.get(mUuidStringLowerCase);
        if ((result != null) && (result.size() > 0)) {
            // Compare the time of saving with the acquisition date
            // If the elapsed time exceeds execute the method
            Date now = new Date();
            Date savedDate = (Date) beaconIdentityAndBeaconAction.get(SAVE_TIME);
            Long frequency = Long.parseLong(mService.getAccessTokenManager().getAuthResponse().getActionListFrequency());
            // A frequency of 0 means the cache never expires by time. It is used for as long as
            // the identity belongs to the current store.
            if (frequency == 0) {
                if (checkSameStore(result, identity)) {
                    return result;
                } else {
                    // If the identity is not in the current store, a new download is throttled to
                    // one per interval1, and null is returned while waiting.
                    if ((currentTime-lastGetActionDate) < interval) {
                        return null;
                    }
                }
            } else {
                Date expirationDate = (Date) savedDate.clone();
                // The cache expires frequency seconds after it was saved. For example, saved at
                // 10:00:00 with frequency 60, it expires after 10:01:00.
                expirationDate.setTime(savedDate.getTime() + (frequency * 1000));
                if (now.after(expirationDate)) {
                    // lastGetActionDate is set before the download, so a failing download still
                    // starts the throttle window.
                    lastGetActionDate = currentTime;
                    return getActionsByIdentityFromServerAndCache(identity);
                } else {
                    if (checkSameStore(result, identity)) {
                        return result;
                    } else {
                        if ((currentTime-lastGetActionDate) < interval) {
                            return null;
                        }
                    }
                }
            }
        }
        // This is reached on a cache miss, on an empty cached list, or when a foreign store's
        // throttle window has passed.
        lastGetActionDate = currentTime;
        return getActionsByIdentityFromServerAndCache(identity);
    }

    /**
     * Retrieves the identifier of the beacon having aIdentity.
     * 
     * @return the beaconId, 0 if the identity is unknown.
     */
    public int getBeaconIdByIdentity(BeaconIdentity aIdentity) {
        Long val;

        if (aIdentity == null) {
            return 0;
        }

        synchronized (this) {
            if (mIdentityToBeaconIdMap == null)
                return 0;
            try {
                // Unboxing a missing Integer throws NullPointerException. It is caught here and
                // also gives 0.
                val = (long) mIdentityToBeaconIdMap.get(aIdentity);
            } catch (Exception e) {
                return 0;
            }

        }
        return (val == null) ? 0 : val.intValue();
    }

    /**
     * Sets the trigger timestamp for the BeaconAction having actionId.
     */
    public void setActionTimestamp(long actionId, long timestamp) {
        synchronized (mActionIdToTimestampMap) {
            mActionIdToTimestampMap.put(actionId, Long.valueOf(timestamp));
        }
    }

    /**
     * Downloads the actions of the beacon from the server and caches them.
     */
    private List<BeaconAction> getActionsByIdentityFromServerAndCache(BeaconIdentity aIdentity) throws TGRException {

        // The result is cached even when it is null, so a later lazy call sees a miss and goes
        // back to the server.
        List<BeaconAction> lResult = getActionsByIdentityFromServer(aIdentity);

        // The save time is shared by every UUID, so saving one UUID also restarts expiry for all
        // the others.
        beaconIdentityAndBeaconAction.put(aIdentity.getUUID().toString(), lResult);
        beaconIdentityAndBeaconAction.put(SAVE_TIME, new Date());

        return lResult;
    }

    /**
     * Notifies that the action list is refreshed.
     */
    private static void notifyRefresh(BeaconReceiverActionList aActionList, List<BeaconReceiverServiceListener> aListeners) {
        // Each listener is isolated, so a failing listener does not stop the others from being
        // notified.
        for (BeaconReceiverServiceListener l : aListeners) {
            try {
                l.onActionListRefreshed(aActionList);
            } catch (Throwable ignored) {
            }
        }
    }

    // ------------------------------
    // Private methods
    // ------------------------------

    private GetActionListAppResponse downloadActionListWithRetry() {
        // Ensure that the access token is valid
        String accessToken = getAccessToken(false);
        if (accessToken == null) {
            return null;
        }

        // First trial of downloading of the action list
        GetActionListAppResponse result = downloadActionList(accessToken);
        if (result == null) {
            return null;
        }
        StatusCode code = StatusCode.getByCode(result.getStatus());
        // An invalid token gets one more try with a token retrieved by force. Any other status
        // goes straight to the OK check.
        if ((code == StatusCode.INVALID_ACCESS_TOKEN)) {
            // Second trial of downloading with the force-retrieved access token
            accessToken = getAccessToken(true);
            if (accessToken == null) {
                return null;
            }
            result = downloadActionList(accessToken);
            if (result == null) {
                return null;
            }
            code = StatusCode.getByCode(result.getStatus());
        }

        // Check the result
        if (code != StatusCode.OK) {
            if (mService.isLoggable(TAG, Log.ERROR)) {
                result.getStatus();
                result.getStatusMessage();
            }
            return null;
        }
        return result;
    }


    /**
     * Download an action list
     */
    private GetActionListAppResponse downloadActionListWithRetry(BeaconIdentity aIdentity) throws TGRException {
        try {
            GetActionListAppResponse getActionListAppResponse;
            // The token is refreshed only when it is no longer valid. Every failure, including
            // network errors, is rethrown as TGRException with the original message.
            if (!mService.getAccessTokenManager().isValid()) {
                mService.getAccessTokenManager().refresh();
            }
            String accessToken = mService.getAccessTokenManager().getAccessToken();
            getActionListAppResponse = mService.getServerApi().getGetActionListForStoreApp(
                    accessToken,
                    aIdentity.getUUID().toString(),
                    aIdentity.getMajor(),
                    aIdentity.getMinor());

            return getActionListAppResponse;
        } catch (Exception e) {
            throw new TGRException(e.getMessage());
        }
    }

    /**
     * Setup and return the generated action list.
     * 
     * @param aResponse the GetActionListApp result.
     */
    private static BeaconReceiverActionList buildActionList(GetActionListAppResponse aResponse) {
        BeaconReceiverActionList result = new BeaconReceiverActionList();
        // Each setup step leaves its array null when the response has no list for it. Code that
        // uses actionList has to allow for that.
        setupBeacons(result, aResponse);
        setupActions(result, aResponse);
        setupServices(result, aResponse);
        setupSites(result, aResponse);
        setupFloors(result, aResponse);
        result.lastCheckDate = aResponse.getLastCheckDate();
        return result;
    }

    /**
     * Builds the mapping from actionId to BeaconAction.
     */
    private static Map<Long, BeaconAction> createActionIdToActionMap(BeaconReceiverActionList aActionList) {
        if (aActionList == null) {
            return null;
        }
        BeaconReceiverActionList.Action[] actions = aActionList.actions;
        if (actions == null) {
            return null;
        }
        Map<Long, BeaconAction> result = new HashMap<Long, BeaconAction>();
        for (int i = 0; i < actions.length; i++) {
            BeaconReceiverActionList.Action action = actions[i];
            BeaconAction ba = createBeaconAction(aActionList, action);
            if (ba != null) {
                // The action's own rssi is applied only when gwSet is exactly "on". gwSet must not
                // be null here, or equals throws.
                if (action.gwSet.equals("on")) {
                    ba.setrssi(action.rssi);
                }
                result.put(action.actionID, ba);
            }
        }
        return result;
    }

    /**
     * Builds a BeaconAction from aAction.
     * 
     * @return a bean object with client values in aAction.
     * 
     * @param aActionList complementary data.
     * @param aAction      data to be transformed.
     */
    private static BeaconAction createBeaconAction(BeaconReceiverActionList aActionList, BeaconReceiverActionList.Action aAction) {
        BeaconAreaEventType areaEventType;
        BeaconProximity proximity;
        ActionType actionType;

        try {
            // Empty fields take defaults: AREA_IN, NONE and ActionType.Action.
            areaEventType = (!TextUtils.isEmpty(aAction.triggerTiming)) ?
                    BeaconAreaEventType.valueOf(aAction.triggerTiming) : BeaconAreaEventType.AREA_IN;
            proximity = (!TextUtils.isEmpty(aAction.triggerDistance)) ?
                    BeaconProximity.valueOf(aAction.triggerDistance) : BeaconProximity.NONE;
            actionType = (!TextUtils.isEmpty(aAction.actionType)) ?
                    ActionType.getEnumByString(aAction.actionType) : ActionType.Action;
        } catch (Exception e) {
            // An unknown trigger timing or distance makes valueOf throw. The action is then
            // dropped rather than created with a default.
            return null;
        }

        return new BeaconAction(aAction.name,
                aAction.actionID,
                areaEventType,
                proximity,
                aAction.actionDetailHash,
                aAction.triggerCondition,
                actionType,
                aAction.gwSet);
    }

    /**
     * Builds a BeaconIdentity from aInfo.
     * 
     * @return a bean object with client values in aInfo.
     * 
     * @param aInfo data to be transformed.
     */
    private BeaconIdentity createBeaconIdentity(BeaconReceiverActionList.Beacon aInfo) {
        BeaconIdentity result;
        try {
            result = new BeaconIdentity(
                    UUID.fromString(aInfo.uuid),
                    aInfo.major,
                    aInfo.minor);
            return result;

        } catch (IllegalArgumentException e) {
            // A malformed UUID gives null, so the beacon is skipped by the callers.
            if (mService.isLoggable(TAG, Log.WARN)) {
            }
            return null;
        }

    }

    /**
     * Builds the mapping from BeaconIdentity to BeaconAction.
     * 
     * @param aActionList holds the internally-linked ids.
     * @param aActions the actions to be mapped by beacons.
     */
    private Map<BeaconIdentity, List<BeaconAction>> createIdentityToActionsMap(BeaconReceiverActionList aActionList,
            Map<Long, BeaconAction> aActions) {
        if ((aActionList == null) || (aActions == null)) {
            return null;
        }

        BeaconReceiverActionList.Beacon[] beaconInfos = aActionList.beacons;
        if (beaconInfos == null) {
            return null;
        }

        Map<BeaconIdentity, List<BeaconAction>> result = new HashMap<BeaconIdentity, List<BeaconAction>>();

        // For each beacon-action relations
        for (int i = 0; i < beaconInfos.length; i++) {
            BeaconReceiverActionList.Beacon beaconInfo = beaconInfos[i];
            long[] actionIds = beaconInfo.actionIds;
            // Beacons without action ids, and beacons whose ids resolve to no known action, are
            // left out of the map.
            if ((actionIds == null) || (actionIds.length == 0)) {
                continue;
            }

            BeaconIdentity id = createBeaconIdentity(beaconInfo);
            if (id != null) {
                // Builds the list of the actions
                List<BeaconAction> beaconActions = new ArrayList<BeaconAction>(actionIds.length);
                for (int j = 0; j < actionIds.length; j++) {
                    BeaconAction action = aActions.get(actionIds[j]);
                    if (action != null) {
                        beaconActions.add(action);
                    }
                }

                if (beaconActions.size() != 0) {
                    result.put(id, beaconActions);
                }
            }
        }
        return result;
    }

    /**
     * Builds the mapping from BeaconIdentity to beaconId.
     * 
     * @param aActionList holds the client beacon identities.
     */
    private Map<BeaconIdentity, Integer> createIdentityToBeaconIdMap(BeaconReceiverActionList aActionList) {
        if (aActionList == null) {
            return null;
        }

        BeaconReceiverActionList.Beacon[] beacons = aActionList.beacons;
        // Returns null for an empty beacon array as well, and callers treat null as "unknown",
        // giving beacon id 0.
        if ((beacons == null) || (beacons.length == 0)) {
            return null;
        }

        Map<BeaconIdentity, Integer> result = new HashMap<BeaconIdentity, Integer>();
        for (BeaconReceiverActionList.Beacon bi : aActionList.beacons) {
            // A beacon with a malformed UUID is stored under a null key, which HashMap accepts.
            // Later beacons with malformed UUIDs overwrite it.
            result.put(createBeaconIdentity(bi), bi.beaconId);
        }
        return result;
    }

    private GetActionListAppResponse downloadActionList(String aAccessToken) {
        // Checks the network connectivity
        if (!Net.isConnected(mService)) {
            if (mService.isLoggable(TAG, Log.ERROR)) {
            }
            return null;
        }

        // Issues the web API
        try {
            int applicationId =
                    mService.getCredentialsManager().getApplicationId();
            GetActionListAppResponse result =
                    mService.getServerApi().getActionListApp(
                            aAccessToken,
                            applicationId);
            return result;

        } catch (IOException e) {
            if (mService.isLoggable(TAG, Log.ERROR)) {
            }
        }
        return null;
    }

    /**
     * Extract the set of beacon identifiers from aActionList.
     */
    private Set<UUID> extractUuidSet(BeaconReceiverActionList aActionList) {
        if (aActionList == null) {
            return null;
        }

        // Gets the beacons from the action list
        BeaconReceiverActionList.Beacon[] beaconInfos = aActionList.beacons;
        if (beaconInfos == null) {
            if (mService.isLoggable(TAG, Log.WARN)) {
            }
            return null;
        }

        // Builds a set of UUIDs of beacons
        Set<UUID> result = new HashSet<UUID>();
        for (int i = 0; i < beaconInfos.length; i++) {
            try {
                result.add(UUID.fromString(beaconInfos[i].uuid));

            } catch (Exception e) {
                if (mService.isLoggable(TAG, Log.WARN)) {
                }
            }
        }

        // Returns null when no UUID parsed, so callers never see an empty set.
        if (result.size() == 0) {
            if (mService.isLoggable(TAG, Log.WARN)) {
            }
            return null;
        }

        return result;
    }

    /**
     * Retrieve the access token.
     * 
     * @param aForceRetrieval true if it really needs to retrieve.
     * @return null if access token is not obtained.
     */
    private String getAccessToken(boolean aForceRetrieval) {
        boolean ok = mService.getAccessTokenManager().refresh(aForceRetrieval);
        if (!ok) {
            if (mService.isLoggable(TAG, Log.ERROR)) {
            }
            return null;
        }
        return mService.getAccessTokenManager().getAccessToken();
    }

    private static void setupActions(BeaconReceiverActionList aActionList, GetActionListAppResponse aResponse) {
        List<GetActionListAppResponse.Action> src = aResponse.getActions();
        if (src == null) {
            return;
        }
        int num = src.size();
        BeaconReceiverActionList.Action[] actions = new BeaconReceiverActionList.Action[num];
        for (int i = 0; i < num; i++) {
            GetActionListAppResponse.Action sa = src.get(i);

            // Not Null
            BeaconReceiverActionList.Action da = new BeaconReceiverActionList.Action();
            actions[i] = da;

            // Copy all the field values
            da.name = sa.getName();
            da.actionID = sa.getActionID();
            da.triggerTiming = sa.getTriggerTiming();
            da.triggerDistance = sa.getTriggerDistance();
            da.actionDetailHash = sa.getActionDetailHash();
            da.triggerCondition = sa.getTriggerCondition();
            da.actionType = sa.getActionType();
            da.gwSet = sa.getGwSet();
            da.rssi = sa.getRssi();
        }
        aActionList.actions = actions;
    }

    private static void setupBeacons(BeaconReceiverActionList aActionList, GetActionListAppResponse aResponse) {
        List<GetActionListAppResponse.Beacon> src = aResponse.getBeacons();
        if (src == null) {
            return;
        }
        int num = src.size();
        BeaconReceiverActionList.Beacon[] beacons = new BeaconReceiverActionList.Beacon[num];
        for (int i = 0; i < num; i++) {
            GetActionListAppResponse.Beacon sb = src.get(i);

            // Not Null
            BeaconReceiverActionList.Beacon db = new BeaconReceiverActionList.Beacon();
            beacons[i] = db;

            // Copy all the field values
            db.beaconId = sb.getBeaconID();
            db.uuid = sb.getUuid();
            // A non-numeric major or minor becomes 0 through toInt.
            db.major = toInt(sb.getMajor());
            db.minor = toInt(sb.getMinor());
            db.floorId = sb.getFloorID();

            // Set all the related actionIDs
            List<GetActionListAppResponse.Beacon.Action> actions = sb.getActions();
            if (actions != null) {
                int num2 = actions.size();
                // actionIds stays null when the server sends no action list for the beacon.
                db.actionIds = new long[num2];
                for (int k = 0; k < num2; k++) {
                    db.actionIds[k] = actions.get(k).getActionID();
                }
            }
        }
        aActionList.beacons = beacons;
    }

    private static void setupFloors(BeaconReceiverActionList aActionList, GetActionListAppResponse aResponse) {
        List<GetActionListAppResponse.Floor> src = aResponse.getFloors();
        if (src == null) {
            return;
        }
        int num = src.size();
        BeaconReceiverActionList.Floor[] floors = new BeaconReceiverActionList.Floor[num];
        for (int i = 0; i < num; i++) {
            GetActionListAppResponse.Floor sf = src.get(i);

            // Not Null
            BeaconReceiverActionList.Floor df = new BeaconReceiverActionList.Floor();
            floors[i] = df;

            // Copy all the field values
            df.floorID = sf.getFloorID();
            df.name = sf.getName();
            df.siteID = sf.getSiteID();
        }
        aActionList.floors = floors;
    }

    private static void setupServices(BeaconReceiverActionList aActionList, GetActionListAppResponse aResponse) {
        List<GetActionListAppResponse.Service> src = aResponse.getServices();
        if (src == null) {
            return;
        }
        int num = src.size();
        BeaconReceiverActionList.Service[] services = new BeaconReceiverActionList.Service[num];
        for (int i = 0; i < num; i++) {
            GetActionListAppResponse.Service ss = src.get(i);

            // To be not null
            BeaconReceiverActionList.Service ds = new BeaconReceiverActionList.Service();
            services[i] = ds;

            // Copy all the field values
            ds.serviceID = ss.getServiceID();
            ds.name = ss.getName();
        }
        aActionList.services = services;
    }

    private static void setupSites(BeaconReceiverActionList aActionList, GetActionListAppResponse aResponse) {
        List<GetActionListAppResponse.Site> src = aResponse.getSites();
        if (src == null) {
            return;
        }
        int num = src.size();
        BeaconReceiverActionList.Site[] sites = new BeaconReceiverActionList.Site[num];
        for (int i = 0; i < num; i++) {
            GetActionListAppResponse.Site ss = src.get(i);

            // To be not null
            BeaconReceiverActionList.Site ds = new BeaconReceiverActionList.Site();
            sites[i] = ds;

            // Copy all the field values
            ds.siteID = ss.getSiteID();
            ds.name = ss.getName();
            ds.address = ss.getAddress();
            ds.latitude = ss.getLatitude();
            ds.longitude = ss.getLongitude();
            ds.serviceID = ss.getServiceID();
            ds.inStore = ss.getInStore();
        }
        aActionList.sites = sites;
    }

    /**
     * Null or non-numeric input gives 0, because Integer.parseInt throws NumberFormatException for
     * both.
     */
    private static int toInt(String aString) {
        try {
            return Integer.parseInt(aString);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Removes unreferenced mapping that exists in the specified ActionIdToTimestampMap.
     * 
     * @param aActionIdToTimestampMap the mapping to be updated.
     * @param aActionIdToActionMap actionId-to-action mapping, null if empty.
     */
    private void updateActionIdToTimestampMap(Map<Long, Long> aActionIdToTimestampMap,
            Map<Long, BeaconAction> aActionIdToActionMap) {
        // A null or empty action map removes every timestamp.
        if ((aActionIdToActionMap == null) || (aActionIdToActionMap.size() == 0)) {
            aActionIdToTimestampMap.clear();
            return;
        }
        // Search removable keys
        ArrayList<Long> removableKeys = new ArrayList<Long>();
        for (Long key : aActionIdToTimestampMap.keySet()) {
            if (!aActionIdToActionMap.containsKey(key)) {
                removableKeys.add(key);
            }
        }
        // Remove the removable keys
        for (Long key : removableKeys) {
            aActionIdToTimestampMap.remove(key);
        }
    }

}
