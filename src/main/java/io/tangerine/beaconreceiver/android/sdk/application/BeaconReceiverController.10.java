package io.tangerine.beaconreceiver.android.sdk.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.AuthTokenUpdateListener;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverService;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceConnection;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the service listener so the service can call back into the controller, which starts
 * the service, runs the scan start and stop threads and shows in-app banners.
 */
public class BeaconReceiverController implements BeaconReceiverServiceListener {
    private String mSync;
    private Context mContext;
    private BeaconReceiverListener mBeaconReceiverApplicationListener;
    private boolean mStarting;
    private BeaconReceiverServiceConnection mConnection;
    private BeaconReceiverServiceApi mApi;
    private Thread mStartScanningThread;
    private Thread mStopScanningThread;
    private Thread mBluetoothConfigThread;
    private BeaconAreaEvent mEvent;
    private BeaconActionDetail mActionDetail;
    private BeaconAction mBeaconAction;
    private HashMap<String, Object> mParams;
    private String mNotificationId;
    private boolean isStopped;
    private LocationManager mLocationManager;
    private boolean isDebugEnable;
    private boolean isShowingBanner;
    Dialog tgrDialog;
    private int iconInt;
    private long inStoreTimerInterval;
    private long inStoreOutTimeout;
    private InStoreBeaconCacheManager.InStoreRangeLevel inStoreRangeLevel;
    private InStoreBeaconCacheManager.InStoreMode inStoreMode;

    /**
     * Shows a banner dialog for the current mActionDetail. mContext must be an Activity: the cast
     * and runOnUiThread depend on it. Any exception, including a failed cast, is caught and logged
     * here, so the caller is never told that the banner failed.
     */
    public void showTGRDialogBanner(String inAppBannerPosition, Bitmap mBitmap) {
        try {

            final String position = inAppBannerPosition;
            final Bitmap bmp = mBitmap;
            initTGRBannerRoot();

            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {

                        //Show TGR Banner
                        closeTGRBanner();
                        // The previous banner is closed first, so at most one dialog is open at a
                        // time. The flag is set again for the new dialog.
                        isShowingBanner = true;
                        tgrDialog = new Dialog(mContext);
                        tgrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Any position other than "top", including an unknown value, gets the
                        // second layout. A null position throws here and the exception is caught
                        // below.
                        if (position.equals("top")) {
                            tgrDialog.setContentView(R.layout.custom_dialog1_tgr);
                        } else {
                            tgrDialog.setContentView(R.layout.custom_dialog3_tgr);
                        }
                        tgrDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT)
                        );
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = tgrDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // The dialog window is sized to the full display, for example 1080x1920.
                        // The layout's own transparent areas place the card.
                        lp.width = size.x;
                        lp.height = size.y;
                        window.setAttributes(lp);
                        tgrDialog.show();
                        TextView header = (TextView) tgrDialog.findViewById(R.id.title);
                        TextView text = (TextView) tgrDialog.findViewById(R.id.message);
                        header.setText(mActionDetail.getDisplayTitle());
                        text.setText(mActionDetail.getDisplayText());
                        ImageView imageView = (ImageView) tgrDialog.findViewById(R.id.dialogButtonOK);
                        imageView.setImageResource(iconInt);
                        Button button = (Button) tgrDialog.findViewById(R.id.positive_button);
                        // The order of the branches matters. A full-size image with a non-empty
                        // title always takes this first branch. The later "only image" branch is
                        // reached only when the title is empty.
                        if (bmp != null
                                && (mActionDetail.getContenType().equals("image_full_size_banner") || mActionDetail.getContenType().equals("Image"))
                                && !mActionDetail.getDisplayTitle().equals("")) {
                            //Image with title
                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.banner_only_image2);
                            imageView2.setImageBitmap(bmp);
                            imageView2.setVisibility(View.VISIBLE);
                            // The positive button is switched to the second button, so the click
                            // listener set below goes on the button that is actually visible in
                            // this layout.
                            button = (Button) tgrDialog.findViewById(R.id.positive_button2);
                            button.setVisibility(View.VISIBLE);
                            text.setVisibility(View.INVISIBLE);
                            View relativeLayout = tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(0);
                        } else if (bmp != null && mActionDetail.getContenType().equals("image_small_size_banner")) {
                            //Small image with text

                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.small_image_view);
                            // For a small image, the text moves to message2 next to the image, and
                            // the default message view is hidden.
                            imageView2.setVisibility(View.VISIBLE);
                            imageView2.setImageBitmap(bmp);
                            TextView textView2 = (TextView) tgrDialog.findViewById(R.id.message2);
                            textView2.setText(mActionDetail.getDisplayText());
                            textView2.setVisibility(View.VISIBLE);
                            text.setVisibility(View.INVISIBLE);
                        } else if (bmp != null && mActionDetail.getContenType().equals("image_full_size_banner")) {
                            //Only image

                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.banner_only_image);
                            imageView2.setImageBitmap(bmp);
                            imageView2.setVisibility(View.VISIBLE);
                            text.setVisibility(View.INVISIBLE);
                            header.setVisibility(View.INVISIBLE);
                            View relativeLayout = (View) tgrDialog.findViewById(R.id.none);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = (View) tgrDialog.findViewById(R.id.cardView1);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = (View) tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(0);
                        } else if (bmp == null && mActionDetail.getDisplayText()
                                .equals("")) {
                            //Only Title
                            View titleOnlyView = tgrDialog.findViewById(R.id.title_only_view);
                            titleOnlyView.setVisibility(View.VISIBLE);
                            ImageView imageView2 = (ImageView) tgrDialog.findViewById(R.id.dialogButtonOK4);
                            imageView2.setImageResource(iconInt);
                            TextView textView2 = (TextView) tgrDialog.findViewById(R.id.only_title_text_view);
                            textView2.setText(mActionDetail.getDisplayTitle());
                            header.setVisibility(View.GONE);
                            text.setVisibility(View.GONE);
                            imageView.setVisibility(View.INVISIBLE);
                            View relativeLayout = (View) tgrDialog.findViewById(R.id.none);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = (View) tgrDialog.findViewById(R.id.cardView1);
                            relativeLayout.setVisibility(View.INVISIBLE);
                            relativeLayout = (View) tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(0);
                        }

                        ImageButton imageButton = (ImageButton) tgrDialog.findViewById(R.id.close_image_button);
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing the banner drops its stacked notification and then
                                // shows the next stacked one, if any. The action event is not
                                // reported.
                                closeTGRBanner();
                                removeLatestNotificationStack();
                                showDialogFromNotificationStackIfExist();
                            }
                        });

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the action button closes the banner and reports the
                                // fired event with the last stored area event, detail, action and
                                // params. The next stacked notification is not shown here.
                                closeTGRBanner();
                                removeLatestNotificationStack();
                                // send log
                                callDelegateMethodAndLogFiredEvent(mEvent, mActionDetail, mBeaconAction, mParams, false);
                            }

                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Stores the context and listener before starting the service. The service connects later, so
     * mApi is still null right after this returns. A failure is reported as NetworkAuth.
     */
    public void start(Context context, final BeaconReceiverListener listener) {
        mContext = context;
        mBeaconReceiverApplicationListener = listener;
        try {
            mConnection = BeaconReceiverService.start(context, this);
            // Set only when the service started without throwing. The worker threads use it to
            // pause before they touch mApi.
            mStarting = true;
        } catch (Exception e) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, e.getMessage());
            return;
        }
    }

    /**
     * Checks run in a fixed order: server-side "OFF", network, location permission, location
     * setting, Bluetooth. The first failing check records that scanning is off and returns false.
     * Returns true when scanning has started or is already running.
     */
    public boolean startScanning() {

        if (mApi != null && mApi.getAuthAppResponse() != null) {
            String scannable = mApi.getAuthAppResponse().getScannable();

            // if it is OFF then we are not scanning
            if (scannable != null) {
                // The server can disable scanning with scannable "OFF". This path returns quietly,
                // without calling onError.
                if (scannable.equals("OFF")) {
                    saveScanStatus(false);
                    return false;
                }
            }

        }

        // check network availability
        if (isNetworkAvailable() == false) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Failed to get an access token from the server on startScanning().");
            saveScanStatus(false);
            return false;
        }

        // check location permission
        if (checkLocationPermission(mContext) == false) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Location permission is not granted");
            saveScanStatus(false);
            return false;
        }

        // check location enabled
        if (isLocationEnabled(mContext) == false) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Location not enabled");
            saveScanStatus(false);
            return false;
        }
        // check bluetooth availability
        if (bluetoothCheck() == false) {
            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Bluetooth is not available.");

            saveScanStatus(false);

            // When Bluetooth is missing, a config thread is started in the background. The call
            // still returns false.
            Thread bluetoothConfigThread = new BluetoothConfigThread();
            bluetoothConfigThread.start();
            mBluetoothConfigThread = bluetoothConfigThread;
            return false;
        }

        if (mApi != null) {
            // Already scanning: returns true without saving the status or clearing nearby-beacon
            // data again.
            if (mApi.isScanning()) {
                return true;
            }
        }

        saveScanStatus(true);

        App.getInstance().clearBeaconDataForNearbyBeaconAPI();

        // After stopScanning, the restart is delayed by 3000 ms. The Handler is bound to the
        // calling thread's Looper, so this path must be called from a thread that has one, such as
        // the main thread.
        if (isStopped) {
            // start scanning after a delay when it was stopped before
            Handler postMessage = new Handler();
            postMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Creating and publishing the scan thread under mSync keeps this in step with
                    // the stop path, which swaps mStopScanningThread under the same lock.
                    synchronized (mSync) {
                        Thread scanStartThread = new ScanStartThread();
                        scanStartThread.start();
                        mStartScanningThread = scanStartThread;
                    }
                    isStopped = true;
                }
            }, 3000);
        } else {
            synchronized (mSync) {
                Thread scanStartThread = new ScanStartThread();
                scanStartThread.start();
                mStartScanningThread = scanStartThread;
            }
        }
        return true;
    }

    /**
     * Setting isStopped makes the next startScanning wait 3000 ms before it starts. Nothing is
     * done if the service is not connected yet or is not scanning.
     */
    public void stopScanning() {
        isStopped = true;

        if (mApi != null) {
            if (mApi.isScanning() == false) {
                return;
            }

            if (mApi != null && mLocationManager != null) {
                mLocationManager.removeLocationUpdates();
            }

            synchronized (mSync) {
                Thread scanStopThread = new StopScanningThread();
                scanStopThread.start();
                mStopScanningThread = scanStopThread;
            }
        }
    }

    public void updateNotificationId(String id) {
        mNotificationId = id;
    }

    /**
     * Runs the startup sequence. On first run it sends the INSTALL log. On later runs it restores
     * the saved auth settings, schedules the log upload and sends bulk logs. In both cases it then
     * sets up the in-store beacon cache.
     */
    public class InitializeThread extends Thread {
        @Override
        public synchronized void run() {
            super.run();
            TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run");
            try {
                if (mStarting) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run mStarting");
                    // While start() has marked the service as starting, this waits up to 3000 ms
                    // before reading mApi.
                    wait(3000);
                }
                if (mApi == null) {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run mApi == null");
                } else {
                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run else");
                    SharedPreferences preferences =
                            mContext.getSharedPreferences(
                                    "preference_beacon_receiver", Context.MODE_PRIVATE
                            );
                    String installFlag = preferences.getString("TGR_INSTALL_FLAG", "");
                    // An empty install flag means INSTALL has not yet been recorded. The flag is
                    // written only once the token-refresh callback succeeds, so a failed attempt
                    // is retried on the next start.
                    if ("".equals(installFlag)) {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run \"\".equals(installFlag)");
                        // TGR Send log for INSTALL (install flag not set yet)
                        if (isNetworkAvailable() == false && null != mBeaconReceiverApplicationListener) {
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run !isNetworkAvailable() && null != mBeaconReceiverApplicationListener");
                            mBeaconReceiverApplicationListener.onError(ErrorType.NetworkAuth, "Network is not available.");
                            // Returning here also skips the in-store cache setup below for this
                            // run.
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventID", "INSTALL");
                            mApi.saveApplicationLogInDB(jsonObject.toString(), 0.0d, 0.0d, new AuthTokenUpdateListener() {
                                @Override
                                public void onAccessTokenRefreshed(String accessToken, long expiresIn) {
                                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - onAccessTokenRefreshed");
                                    SharedPreferences preferences =
                                            mContext.getSharedPreferences(
                                                    "preference_beacon_receiver", Context.MODE_PRIVATE
                                            );
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Only a non-empty value matters, because the check above
                                    // compares against "".
                                    editor.putString("TGR_INSTALL_FLAG", "just_a_place_holder");
                                    editor.apply();

                                    checkAndSendUserInfo(preferences);

                                    //// TGR Send log for APPLICATION_LOG if available;
                                    sendApplicationBulkLog();

                                    //// TGR GeoFence related changes;
                                    geoFenceRequestLocation();
                                }

                                @Override
                                public void onError(ErrorType errorType, String errorMessage) {
                                    if (mBeaconReceiverApplicationListener != null) {
                                        mBeaconReceiverApplicationListener.onError(errorType, errorMessage);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run \"\".equals(installFlag) else");
                        // TGR Clear cache during every startup
                        clearCache();

                        // The saved auth response is applied to the API before interval settings
                        // are read from mApi.getAuthAppResponse() below.
                        AuthAppResponse authResponse = fetchAuthAppResponseFromPreference();
                        if (null != authResponse) {
                            TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run null != authResponse");
                            mApi.setAuthResponse(authResponse);
                            mApi.setApiTimeOut(authResponse);
                            inStoreTimerInterval = authResponse.getInStoreTimerInterval();
                            inStoreOutTimeout = authResponse.getInStoreOutTimeout();
                            inStoreRangeLevel = InStoreBeaconCacheManager.InStoreRangeLevel.getInStoreRangeLevel(authResponse.getInStoreRangeLevel());
                            inStoreMode = InStoreBeaconCacheManager.InStoreMode.getInStoreMode(authResponse.getInStoreMode());
                            updateMaximumWaitTime();
                            if (Objects.equals(authResponse.getGeoFenceFlag(), "ON")) {
                                TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run Objects.equals(authResponse.getGeoFenceFlag(), \"ON\")");
                                // Geofence monitoring needs the service task. When the task is
                                // null it is only logged and monitoring is not started.
                                if (mApi.getmService().getServiceTask() != null) {
                                    TGRLog.d("BeaconReceiver", "IOT_SENSOR - InitializeThread#run null != mApi.getmService().getServiceTask()");
                                    LocationRequestManager.getInstance().startSignificantLocationMonitoring(mContext, authResponse.getGeoFenceRadius(), mApi.getmService());
                                } else {
                                    TGRLog.d(" mApi", "getServiceTask() is null.");
                                }
                            }
                        }
                        checkAndSendUserInfo(preferences);

                        // The interval is in seconds: 3600 is one hour. An empty or non-numeric
                        // server value keeps 3600.
                        int interval = 3600; // 1 Hour
                        if (mApi.getAuthAppResponse() != null && !TextUtils.isEmpty(mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval())) {
                            try {
                                interval = Integer.parseInt(mApi.getAuthAppResponse().getBeaconLogBulkmodeInterval());
                            } catch (NumberFormatException e) {
                                TGRLog.printStackTrace(e);
                            }
                        }
                        scheduleLogUploadJob(interval);

                        // Send Bulk logs for BEACON_ACTION if exists;
                        if (needToSendBulkLog(interval)) {
                            sendBeaconActionBulkLog();
                        }
                    }
                }
                // In-store settings are read again from preferences whenever the level is UNKNOWN
                // or the mode is OFF. This covers the first-run path, which never loads them
                // above.
                AuthAppResponse authAppResponse = fetchAuthAppResponseFromPreference();
                if (((inStoreRangeLevel == InStoreBeaconCacheManager.InStoreRangeLevel.UNKNOWN) || (inStoreMode == InStoreBeaconCacheManager.InStoreMode.OFF)) && authAppResponse != null) {
                    inStoreTimerInterval = authAppResponse.getInStoreTimerInterval();
                    inStoreOutTimeout = authAppResponse.getInStoreOutTimeout();
                    inStoreRangeLevel = InStoreBeaconCacheManager.InStoreRangeLevel.getInStoreRangeLevel(authAppResponse.getInStoreRangeLevel());
                    inStoreMode = InStoreBeaconCacheManager.InStoreMode.getInStoreMode(authAppResponse.getInStoreMode());
                }

                boolean isInStoreModeWithAlways = inStoreMode == InStoreBeaconCacheManager.InStoreMode.ALWAYS;
                // The cache is initialized only in ALWAYS or IN_STORE mode.
                boolean isGlobalInStoreBeaconCacheAllowed = isInStoreModeWithAlways | inStoreMode == InStoreBeaconCacheManager.InStoreMode.IN_STORE;
                //Initialize InStoreBeaconCacheManager singleton class
                if (isGlobalInStoreBeaconCacheAllowed) {
                    InStoreBeaconCacheManager.getInstance().initializeCache(mContext, inStoreTimerInterval, inStoreOutTimeout, inStoreRangeLevel, inStoreMode);
                    TGRLog.i("BeaconReceiverController", " Initializing InStoreBeaconCache with 'inStoreMode' : " + inStoreMode
                            + ", 'inStoreTimerInterval' : " + inStoreTimerInterval + ", 'inStoreOutTimeout' : " + inStoreOutTimeout
                            + ", 'inStoreRangeLevel' : " + inStoreRangeLevel.getValue());
                } else {
                    TGRLog.i("BeaconReceiverController", " InStoreBeaconCache is not initialized");
                }
                if (null != authAppResponse) {
                    onInStoreButtonShow(authAppResponse);
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    }

    /**
     * Stops scanning off the calling thread. It saves the off status only when the API was
     * actually scanning.
     */
    public class StopScanningThread extends Thread {
        @Override
        public synchronized void run() {
            super.run();
            try {
                if (mStarting) {
                    // Uses the same 3000 ms pause as InitializeThread while the service is still
                    // starting.
                    wait(3000);
                }
                if (mApi != null) {
                    if (mApi.isScanning()) {
                        mApi.stopScanning();

                        saveScanStatus(false);

                        if (mContext != null) {
                            BeaconReceiverServiceConnection connection = mConnection;
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
