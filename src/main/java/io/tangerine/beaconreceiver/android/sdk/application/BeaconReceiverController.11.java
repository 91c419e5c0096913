package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceConnection;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class BeaconReceiverController implements BeaconReceiverServiceListener {

    public static class NearbyBeaconsForWebAPI{

        @Expose
        @SerializedName("appUserId")
        public String appUserId;


        @Expose
        @SerializedName("numBeacons")
        public int numBeacons;

        @Expose
        @SerializedName("beacons")
        public List<BeaconInfoForWebAPI> beacons;

        public NearbyBeaconsForWebAPI(String appUserId){
            this.appUserId = appUserId;
            // An empty object serializes with numBeacons 0 and an empty beacons array rather than
            // null.
            this.numBeacons = 0;
            this.beacons = new ArrayList<BeaconInfoForWebAPI>();
        }

        public void addBeaconData(BeaconInfoForWebAPI beacon){
            this.beacons.add(beacon);
            // numBeacons is recomputed from the list after every add, so the serialized count
            // always matches the beacons array.
            this.numBeacons = this.beacons.size();
        }

    }

    public static class BeaconInfoForWebAPI{

        @Expose
        @SerializedName("beaconId")
        public int beaconId;

        @Expose
        @SerializedName("uuid")
        public String uuid;

        @Expose
        @SerializedName("major")
        public int major;

        @Expose
        @SerializedName("minor")
        public int minor;

        @Expose
        @SerializedName("rssi")
        public int rssi;

        public BeaconInfoForWebAPI(int beaconId, String uuid, int major, int minor, int rssi){
            this.beaconId = beaconId;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.rssi = rssi;
        }
    }

    private static String notifyTitle;

    private static String notifyText;
    private static int notifyIcon = 0;
    private boolean isDebugEnable;
    private BeaconActionDetail mActionDetail;
    private BeaconReceiverServiceApi mApi;
    private BeaconReceiverServiceConnection mConnection;
    private Context mContext;
    private LocationManager mLocationManager;
    private WebView myWebView;
    private boolean mStarting;

    public class AndroidBarcodeJSBridge {

        Context mContext;

        public AndroidBarcodeJSBridge(Context context){
            this.mContext = context;
        }

        @JavascriptInterface
        public void startBarcodeScan() {
            scanBarcode(false, false, null);
        }

        @JavascriptInterface
        public void stopBarcodeScan() {

        }

        @JavascriptInterface
        public void getCurrentSite() {
            getCurrentSiteValues();
        }

        @JavascriptInterface
        public void getNearbyBeacons() {
            // Runs on the JavaScript bridge thread; the result is handed to the UI thread because
            // WebView methods must be called there.
            final String jsonStringOfNearbyBeacons = BeaconReceiverController.this.getNearbyBeacons();

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The JSON string is inserted directly as the call argument, so it must
                    // already be a valid JavaScript expression.
                    myWebView.evaluateJavascript("javascript: nearbyBeaconsFromSDK(" + jsonStringOfNearbyBeacons + ")",null);
                }
            });
        }
    }

   public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            if ("DO_ACTION".equals(action)) {
                BaseBundle bundle = intent.getExtras();
                String beaconId = "";
                if(bundle != null) {
                    // A missing extras bundle or missing "message" key leaves beaconId as an empty
                    // string, which is still passed on.
                    beaconId = bundle.getString("message", "");
                }

                // The banner is closed before the stacked dialog for this beacon is shown.
                closeTGRBanner();

                showDialogFromNotificationStackIfExistByNum(beaconId);
            }
            else if (InStoreMenu.getAction(mContext, ".sdk.ACTION_IN_STORE_MENU_EVENT").equals(action)) {
                try {
                    inStoreMenuEventHandling(null);
                } catch (JSONException e) {
                    TGRLog.printStackTrace(e);
                }
            }
        }
    }

    // Asynchronous Start Scanning Thread
    public class ScanStartThread extends Thread {
        public synchronized void run() {
            super.run();
            try {
                // If a start is still in progress, wait at most 3000 ms on this thread's own
                // monitor before continuing; nothing here calls notify, so the full timeout
                // elapses unless the thread is interrupted.
                if (mStarting) {
                    TGRLog.e("Scanning:", "THREAD_TIMEOUT");
                    // Not in the main thread, so it's safe to trigger a timeout
                    wait(3000);
                }

                if (null == mApi) {
                    return;
                }
                if(null == mConnection) {
                    return;
                }

                // Starting twice is avoided: an already scanning service is left untouched.
                if (mApi.isScanning()) {
                    return;
                }

                // Notification icon, text and title are pushed before startScanning so the service
                // has them when scanning begins.
                mApi.setNotifyIcon(notifyIcon);
                mApi.setNotifyText(notifyText);
                mApi.setNotifyTitle(notifyTitle);

                mApi.startScanning();

            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    // Asynchronous Stop Scanning Thread
    public class StopScanningThread extends Thread {
        public synchronized void run() {
            super.run();
            try {
                // A 3000 ms wait bounds how long this thread defers to an in-progress start; run()
                // is synchronized so wait() holds this thread's own monitor and does not throw
                // IllegalMonitorStateException.
                if (mStarting) {
                    wait(3000);
                }

                if (mApi != null && mApi.isScanning()) {
                    mApi.stopScanning();
                    saveScanStatus(false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class BluetoothConfigThread extends Thread {
        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    wait(3000);
                }

                // With a connected service, dialogs show only when the service enables them, and
                // blank service titles or texts fall back to the bundled string resources.
                if (null != mApi && null != mConnection){
                    if (!isBluetoothAvailable()) {
                        if(mApi.getBluetoothUnsupportedDialogStatus()){
                            showBluetoothDialog(false, TextUtils.isEmpty(mApi.getBluetoothUnsupportedDialogTitle()) ? mContext.getString(R.string.str_ble_not_supported_title) : mApi.getBluetoothUnsupportedDialogTitle(),
                                    TextUtils.isEmpty(mApi.getBluetoothUnsupportedDialogText()) ? mContext.getString(R.string.str_ble_not_supported_text) : mApi.getBluetoothUnsupportedDialogText());
                        }
                    } else {
                        if (!bluetoothCheck() && mApi.getBluetoothEnableDialogStatus()) {
                            showBluetoothDialog(true, TextUtils.isEmpty(mApi.getBluetoothEnableDialogTitle()) ? mContext.getString(R.string.str_ble_enable_title) : mApi.getBluetoothEnableDialogTitle(),
                                    TextUtils.isEmpty(mApi.getBluetoothEnableDialogText()) ? mContext.getString(R.string.str_ble_enable_text) : mApi.getBluetoothEnableDialogText());
                            }
                        }
                }else{
                    // Without a service connection, only the enable prompt with bundled strings is
                    // shown; devices lacking Bluetooth get no dialog.
                    if (isBluetoothAvailable() && !bluetoothCheck()) {
                        showBluetoothDialog(true, mContext.getString(R.string.str_ble_enable_title),
                                mContext.getString(R.string.str_ble_enable_text));
                    }
                }

            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    public class CameraConfigThread extends Thread {
        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    wait(3000);
                }

                if (null != mApi && null != mConnection){
                    if (!isCameraPermissionGranted() && mApi.getCameraEnableDialogStatus()) {
                        showCameraPermissionDialog(TextUtils.isEmpty(mApi.getCameraEnableDialogTitle()) ? mContext.getString(R.string.str_camera_enable_title) : mApi.getCameraEnableDialogTitle(),
                                TextUtils.isEmpty(mApi.getCameraEnableDialogText()) ? mContext.getString(R.string.str_camera_enable_text) : mApi.getCameraEnableDialogText());
                    }
                }

            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    public class AdIdTask extends AsyncTask<Void, Void, String> {

        private Context mActivity;

        public AdIdTask(Context activity) {
            mActivity = activity;
        }

        @Override
        public String doInBackground(Void... params) {
            // Any Play Services or I/O failure leaves the ID as an empty string, which is still
            // stored and sent.
            String advertisingId = "";
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                advertisingId = idInfo.getId();
            } catch (GooglePlayServicesNotAvailableException e) {
            } catch (GooglePlayServicesRepairableException e) {
            } catch (IOException e) {
            }
            return advertisingId;
        }

        @Override
        public void onPostExecute(String id) {
            // The ID is written under "ADID" with apply(), which persists asynchronously;
            // sendUserInfoApp is called without waiting for the write.
            SharedPreferences preference = mContext.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preference.edit();
            e.putString("ADID", id);
            e.apply();
            sendUserInfoApp(id);
        }
    }

    // Asynchronous Save Application Log Thread
    public class SaveApplicationLogThread extends Thread {

        private String mEventData;

        public SaveApplicationLogThread(String eventData){
            this.mEventData = eventData;
        }

        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    wait(3000);
                }

                if (null != mApi) {
                    // Without a location manager the log entry is saved with latitude and
                    // longitude 0.0.
                    if (null != mLocationManager) {
                        mApi.saveApplicationLogInDB(mEventData, mLocationManager.getLatitude(), mLocationManager.getLongitude(), null);
                    } else {
                        mApi.saveApplicationLogInDB(mEventData, 0.0d, 0.0d, null);
                    }
                }

            } catch (InterruptedException e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    public class SendApplicationBulkLogThread extends Thread {
        public synchronized void run() {
            super.run();
            TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run");
            try {
                if (mStarting) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run mStarting");
                    wait(3000);
                }

                if (null != mApi) {
                    mApi.sendApplicationBulkLog();
                }else{

                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendApplicationBulkLogThread#run mApi != null else");
                }

            } catch (InterruptedException e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    public class SendBeaconActionBulkLogThread extends Thread {
        public synchronized void run() {
            super.run();
            TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendBeaconActionBulkLogThread#run");
            try {
                if (mStarting) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendBeaconActionBulkLogThread#run mStarting");
                    wait(3000);
                }
                // Bulk beacon logs are sent only when the auth response exists and its bulk mode
                // is exactly "ON".
                if(null != mApi && null != mApi.getAuthAppResponse() && !TextUtils.isEmpty(mApi.getAuthAppResponse().getBeaconLogBulkMode()) && mApi.getAuthAppResponse().getBeaconLogBulkMode().equals("ON")) {
                    mApi.sendBulkLog(mApi.getHandsetId());
                }else{
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - SendBeaconActionBulkLogThread#run else");
                }

            } catch (InterruptedException e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    /**
     * コンテンツの画像部分を取得するタスク。
     */
    public class GetContentImageTask extends AsyncTask<Void, Void, Bitmap> {
        String fileURL;
        String banner;

        public GetContentImageTask(String url, String b) {

            fileURL = url;
            this.banner = b;

        }

        @Override
        public Bitmap doInBackground(Void... params) {

            try {
                // The image is cached as "<actionId>.png" in app-private storage, for example
                // action 42 becomes files/42.png.
                String id = "" + mActionDetail.getActionId();
                String fileName = id + ".png";

                String filepath = mContext.getFilesDir().getPath() + "/" + fileName;

                File f = new File(filepath);

                // The cached file is reused only when the action reports the hash as exactly
                // "false"; a null or any other value forces a fresh download.
                if (f.exists()) {

                    String hashChange = mActionDetail.getIsHashChange();

                    if (null != hashChange) {

                        if (hashChange.equals("false")) {

                            Bitmap bitmap = BitmapFactory.decodeFile(filepath);

                            return bitmap;

                        }

                    }

                }

                URL url = new URL(fileURL);
                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                is.close();

                FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                // Quality 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();

                return bitmap;

            } catch (IOException e) {
                // Network or file errors yield null, so onPostExecute shows no dialog.
                return null;
            }

        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (null != bitmap) {

                // A null banner selects the full dialog; otherwise the banner variant is shown
                // with the same bitmap.
                if (null == this.banner) {

                    showTGRDialog(null, bitmap);

                } else {

                    showTGRDialogBanner(this.banner, bitmap);

                }

            }

            // The background notification is raised even when the download failed.
            if (!isMe(mContext)) {
                showBackgroundNotify();
            }
        }
    }

    /**
     * サイト位置の地図画像を取得するタスク。
     */
    public class GetImageTask extends AsyncTask<Void, Void, Bitmap> {

        String[] site;

        public GetImageTask(String ssite) {

            // The site string is expected as "latitude:longitude"; fewer than two parts throws
            // ArrayIndexOutOfBoundsException when the URL is built.
            this.site = ssite.split(":");

        }

        @Override
        public Bitmap doInBackground(Void... params) {

            try {

                String id = "" + mActionDetail.getActionId();
                String fileName = id + ".png";

                String filepath = mContext.getFilesDir().getPath() + "/" + fileName;

                File f = new File(filepath);

                if (f.exists()) {

                    String hashChange = mActionDetail.getIsHashChange();

                    // Unlike the content image task, a null hash flag here throws
                    // NullPointerException, which the IOException handler does not catch.
                    if (hashChange.equals("false")) {

                        Bitmap bitmap = BitmapFactory.decodeFile(filepath);

                        return bitmap;

                    }

                }

                // Map is centered on the site at zoom 18 and requested at 400x225 pixels.
                URL url = new URL("http://maps.google.com/maps/api/staticmap?center=" + this.site[0] + "," + this.site[1] + "&zoom=18" + "&size=400x225&sensor=false");
                URLConnection conn = url.openConnection();

                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                is.close();

                FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();

                return bitmap;

            } catch (IOException e) {
                return null;
            }

        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (null != bitmap) {
                showTGRDialog(null, bitmap);

                // Here the background notification is raised only after a successful download.
                if (!isMe(mContext)) {
                    showBackgroundNotify();
                }
            }

        }
    }

    /**
     * コンテンツの動画部分を取得するタスク。
     */
    public class GetVideoTask extends AsyncTask<Void, Void, String> {

        String fileURL;

        public GetVideoTask(String url) {

            fileURL = url;

        }

        @Override
        public String doInBackground(Void... params) {
            String path = "";
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(fileURL);
                String id = "" + mActionDetail.getActionId();
                // The video is cached as "<actionId>.mp4", for example files/42.mp4, and reused
                // only when the hash flag is "false".
                String name = id+".mp4";
                path = mContext.getFilesDir().getPath()
                        + "/"+name;

                File f = new File(path);
                if(true == f.exists() && mActionDetail.getIsHashChange().equals("false")) {
                    return path;
                }
                // The cast requires an https URL; an http URL yields a non-HTTPS connection and a
                // ClassCastException.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();

                // Any status other than 200 returns an empty path without writing a file.
                if (HttpsURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                    InputStream in = urlConnection.getInputStream();
                    DataInputStream dis = new DataInputStream(in);

                    FileOutputStream out = mContext.openFileOutput(name,
                            Context.MODE_PRIVATE);
                    DataOutputStream dos = new DataOutputStream(out);
                    // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
                    byte buf[] = new byte[4096];
                    int bytesRead;
                    while (true) {
                        bytesRead = dis.read(buf);
                        if (-1 == bytesRead) {
                            break;
                        }
                        dos.write(buf, 0, bytesRead);
                    }
                    dis.close();
                    out.close();
                    dis.close();
                    in.close();
                } else {
                    return "";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                // The connection is disconnected on every exit path, including the early returns.
                if(null != urlConnection) {
                    urlConnection.disconnect();
                }

            }
            return path;
        }

        @Override
        public void onPostExecute(String path) {
            // An empty path from a failed download is still passed to the dialog.
            showTGRDialog(path,null);
        }


    }


}
