/*
 * Keeps process-wide SDK state in one lazily created instance: the Android context, an API access
 * token with its TTL, and beacon data gathered for the nearby-beacons API. The static helpers
 * reach the context through that instance, so setContext must run before appUserID, getAppContext
 * or getAppVer can return anything usable.
 */
package io.tangerine.beaconreceiver.android.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.tangerine.beaconreceiver.android.sdk.service.ServiceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class App {
  private static App app;

  private Context context;
  private String apiAccessToken;
  private long apiAccessTokenTTL;

  private final HashMap<String, ServiceTask.Data> mBeaconDataHashMap = new HashMap<>();
  private final List<ServiceTask.Data> mDataList = new ArrayList<>();

  public static String appUserID() {
    // Reads the saved user ID from private preferences and returns an empty string when none was
    // saved.
    return getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getString("appUserID", "");
  }

  public static App call() {
    // The instance is created on first use without synchronization; getInstance makes the same
    // call.
    if (app == null) {
      app = new App();
    }
    return app;
  }

  public static Context getAppContext() {
    return call().context;
  }

  public static String getAppVer() {
    String ver = "";
    try {
      PackageManager pm = getAppContext().getPackageManager();
      String packageName = getAppContext().getPackageName();
      PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
      ver = pInfo.versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ver;
  }

  public static App getInstance(){
    return call();
  }

  public void addBeaconDataForNearbyBeaconAPI(ServiceTask.Data data) {
    // The map is keyed by the identity's string form, so a later datum for the same beacon
    // replaces the earlier one.
    mBeaconDataHashMap.put(data.identity.toString(), data);
  }

  public void clearBeaconDataForNearbyBeaconAPI() {
    mBeaconDataHashMap.clear();
  }

  public long getAPIAccessTokenTTL() {
    return apiAccessTokenTTL;
  }

  public String getApiAccessToken() {return apiAccessToken;}

  public ServiceTask.Data[] getBeaconDataArrayForNearbyBeaconsAPI() {
    // The array holds one element per distinct identity, in HashMap iteration order rather than
    // insertion order.
    return mBeaconDataHashMap.values().toArray(new ServiceTask.Data[0]);
  }

  public List<ServiceTask.Data> getDataList() {
    return app.mDataList;
  }

  public void setAPIAccessTokenTTL(long apiAccessTokenTTL) {
    this.apiAccessTokenTTL = apiAccessTokenTTL;
  }

  public void setApiAccessToken(String apiAccessToken) {this.apiAccessToken = apiAccessToken;}

  public void setContext(Context context) {
    this.context = context;
  }
}
