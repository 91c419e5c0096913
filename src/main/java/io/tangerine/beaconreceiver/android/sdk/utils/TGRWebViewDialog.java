/*
 * Presents beacon- and geofence-triggered content inside a host Activity: a full-screen WebView
 * dialog, alert-style and banner dialogs with an optional image, map or video, barcode scanning
 * and system notifications. Pending entries are kept as four parallel JSON lists (events, action
 * details, actions, params) in a private SharedPreferences file.
 * showDialogFromNotificationStackIfExist takes the newest entry of each list and hands it to
 * showDialogIfNeed, which stores it in the m* fields and picks a presentation from the
 * notification window type and action type. Close, dismiss and error handlers remove the shown
 * entry where its type calls for it and then ask for the next one, so the stack is drained one
 * entry at a time. Images and videos are fetched by AsyncTasks that cache files named by action
 * id, and all view work is posted through Activity.runOnUiThread.
 */
package io.tangerine.beaconreceiver.android.sdk.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.tangerine.beaconreceiver.android.sdk.App;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.TGRException;
import io.tangerine.beaconreceiver.android.sdk.application.ActionType;
import io.tangerine.beaconreceiver.android.sdk.application.BarcodeReceiverListener;
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiverListener;
import io.tangerine.beaconreceiver.android.sdk.application.ErrorType;
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId;
import io.tangerine.beaconreceiver.android.sdk.application.InStoreBeaconCacheManager;
import io.tangerine.beaconreceiver.android.sdk.application.NotificationActivity;
import io.tangerine.beaconreceiver.android.sdk.application.TGRReceiver;
import io.tangerine.beaconreceiver.android.sdk.application.TGRSystemInfo;
import io.tangerine.beaconreceiver.android.sdk.barcode.BarcodeScanView;
import io.tangerine.beaconreceiver.android.sdk.repository.AuthRepository;
import io.tangerine.beaconreceiver.android.sdk.repository.LogRepository;
import io.tangerine.beaconreceiver.android.sdk.response.AuthAppResponse;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.ActionDetailAdapter;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEventType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the state of one presentation at a time: two dialog references, the current entry's event,
 * detail, action and params, and the WebView. A new instance from call() starts with none of these
 * set. Flows that read the m* fields, such as the banner builders, the download tasks and the
 * notification builder, therefore need showDialogIfNeed to have run on the same instance first.
 */
public class TGRWebViewDialog {

    private static String TAG = "TGRWebViewDialog";

    /**
     * Set true while a banner, alert or WebView dialog is being built; closeTGRBanner and the
     * alert buttons set it back to false.
     */
    private boolean isShowingBanner;

    /**
     * Dialog that holds the WebView. It is non-null from showTGRWebView until closeTGRWebBanner
     * dismisses it and clears the reference.
     */
    Dialog tgrWebViewDialog;

    /**
     * Alert-style or banner dialog built by showTGRDialog or showTGRDialogBanner; closeTGRBanner
     * dismisses and nulls it, so this instance tracks at most one such dialog.
     */
    Dialog tgrDialog;

    /**
     * Current entry, set together by showDialogIfNeed and read by the dialogs, their click
     * handlers, the download tasks and the notification builder.
     */
    private BeaconAreaEvent mEvent;

    private BeaconActionDetail mActionDetail;

    private BeaconAction mBeaconAction;

    /**
     * Extendable parameters of the current entry; keys read here include tsActionExec and the site
     * and floor values that fill URL placeholders.
     */
    private HashMap<String, Object> mParams;

    /**
     * WebView of the current web dialog; the helpers that call page JavaScript check it before
     * posting to the UI thread.
     */
    private WebView myWebView;

    /**
     * URL passed to loadUrl after customizeUrl; sendCurrentSiteToWebView compares its origin with
     * the page currently shown.
     */
    private String mWebViewUrl;

    /**
     * Read by CameraConfigThread: when true, the thread first waits up to THREAD_TIMEOUT ms before
     * authenticating.
     */
    private boolean mStarting = false;

    /**
     * closeTGRWebBanner sets this right after dismiss(), and the dismiss listener reads it to skip
     * the cleanup the caller already did, then resets it to false.
     */
    private boolean isWebViewFinished;

    /**
     * Drawable resource id put into the dialogs' icon views; with the initial 0, setImageResource
     * shows no image.
     */
    private int iconInt = 0;

    /**
     * Small icon for background notifications; static, so it is shared by every instance, and set
     * to the default launcher drawable the first time it is still 0.
     */
    private static int notifyIcon;

    /**
     * Host-app callbacks for enter/exit, taps, URL schemes and params.
     */
    private BeaconReceiverListener mBeaconReceiverApplicationListener = null;

    /**
     * Position of the shown entry in the stored lists; -1 means the newest (last) entry.
     * removeLatestNotificationStack resets it to -1 after each removal.
     */
    private int showingIndex = -1;

    /**
     * Thread most recently started by scanBarcode when camera permission was missing.
     */
    private Thread mCameraConfigThread;

    /**
     * Milliseconds CameraConfigThread waits when mStarting is set.
     */
    private static final int THREAD_TIMEOUT = 3000;

    /**
     * Broadcast action put on the content intent of notifications below Android 12; TGRReceiver
     * receives it.
     */
    static final String ACTION_BACKGROUND_NOTIFICATION = "io.tangerine.beaconreceiver.android.sdk.Notification";

    public TGRWebViewDialog() { }

    /**
     * Factory that returns a fresh instance; instance fields start empty, only the static
     * notifyIcon carries over between instances.
     */
    public static TGRWebViewDialog call() { return new TGRWebViewDialog(); }

    /**
     * Reads the four stored lists and shows the newest entry only when every list is non-empty and
     * all four lengths match; an empty stack or a length mismatch does nothing. Example: with 3
     * events, 3 details, 3 actions and 3 param maps, index 2 of each list is passed on.
     */
    public void showDialogFromNotificationStackIfExist(Activity activityContext) {
        List<BeaconAreaEvent> events = getEventsFromNotificationStack();
        List<BeaconActionDetail> details = getActionDetailsFromNotificationStack();
        List<BeaconAction> actions = getActionsFromNotificationStack();
        List<HashMap<String, Object>> params = getParamsFromNotificationStack();
        int eventCount = events.size();
        int detailCount = details.size();
        int actionCount = actions.size();
        int paramCount = params.size();

        if (eventCount > 0 &&
                eventCount == detailCount &&
                detailCount == actionCount &&
                actionCount == paramCount) {
            int indexEvent = eventCount - 1;
            BeaconAreaEvent startBeaconAreaEvent = events.get(indexEvent);
            int indexDetail = detailCount - 1;
            BeaconActionDetail startActionDetail = details.get(indexDetail);
            int indexAction = actionCount - 1;
            BeaconAction startBeaconAction = actions.get(indexAction);
            int indexParam = paramCount - 1;
            HashMap<String, Object> extendableParam = params.get(indexParam);
            // false marks the entry as coming from the in-app stack rather than a tapped
            // notification, so showDialogIfNeed chooses a dialog instead of running the action at
            // once.
            showDialogIfNeed(activityContext, startBeaconAreaEvent ,startActionDetail, startBeaconAction, extendableParam,false);
        }
    }

    /**
     * Opens a BarcodeScanView on the UI thread. Returns true once that work is posted and false
     * when camera permission is missing or posting throws. Detected codes go to the listener when
     * fromApp is true and to the page's barcodeFromSDK JavaScript function otherwise; scan
     * failures reach the listener whenever one is given.
     */
    public boolean scanBarcode(Activity activity, final boolean isRepeatScan, boolean fromApp, final BarcodeReceiverListener barcodeReceiverListener) {

        try {

            // Without permission the listener hears the failure first; a CameraConfigThread then
            // decides, from the auth response, whether to show the settings dialog.
            if (! isCameraPermissionGranted()) {
                if (barcodeReceiverListener != null) {
                    barcodeReceiverListener.onBarcodeScanFailed(ErrorType.CameraPermission, "Camera permission not granted");
                }

                Thread t = new CameraConfigThread(activity);
                t.start();

                mCameraConfigThread = t;

                return false;
            }

            // A true result only means the scan view was scheduled; errors while building or
            // showing it are logged inside the Runnable and do not change the return value.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BarcodeScanView barcodeScanView = new BarcodeScanView(activity);
                        barcodeScanView.setRepeatMode(isRepeatScan);

                        barcodeScanView.setListener(new BarcodeReceiverListener() {
                            @Override
                            public void onBarcodeDetected(String barcode) {

                                TGRLog.i("BARCODE", "BARCODE :: " + barcode);

                                // fromApp false is the JavaScript bridge path, which also passes a
                                // null listener, so codes go to the WebView and failures are only
                                // logged.
                                if (fromApp) {
                                    if (barcodeReceiverListener != null) {
                                        barcodeReceiverListener.onBarcodeDetected(barcode);
                                    }
                                } else {
                                    sendBarcodeToWebView(activity, barcode);
                                }
                            }

                            @Override
                            public void onBarcodeScanFailed(ErrorType errorType, String errorMessage) {
                                TGRLog.e("BARCODE", "BARCODE FAILED " + errorMessage);

                                if (barcodeReceiverListener != null) {
                                    barcodeReceiverListener.onBarcodeScanFailed(errorType, errorMessage);
                                }
                            }
                        });

                        barcodeScanView.show();

                    } catch (Exception e) {
                        TGRLog.printStackTrace(e);
                    }
                }
            });

            return true;

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            return false;
        }
    }

    /**
     * Shows a non-cancelable alert whose single OK button opens this app's system settings page.
     * Because setCancelable(false) is used, the back key and outside taps do not close it; only OK
     * does.
     */
    public void showCameraPermissionDialog(final Activity activity, final String title, final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            // NEW_TASK is needed because the intent starts from
                                            // the application context, not an Activity; NO_HISTORY
                                            // and EXCLUDE_FROM_RECENTS keep the settings screen
                                            // out of the back stack and the recents list.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", App.getAppContext().getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            App.getAppContext().startActivity(intent);
                                        } catch (Exception e) {
                                            TGRLog.printStackTrace(e);
                                        }
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Pops the stack only for entries whose window type is NONE that did not come from a tapped
     * notification. A tapped entry was already removed in showDialogIfNeed, and entries of other
     * window types are removed by their own dialog buttons. A null window type makes equals throw;
     * the exception is logged and nothing is removed.
     */
    private void removeNotificationFromStackForTypeNone(BeaconActionDetail mDetail, boolean isFromNotification) {
        try {
            if (mDetail.getNotificationWindowType().equals("NONE")
                    && !isFromNotification) {
                removeLatestNotificationStack();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Checks against the application context; any exception is treated as permission not granted.
     */
    private boolean isCameraPermissionGranted() {
        try {
            return ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            return false;
        }
    }

    /**
     * Calls the page's currentSiteFromSDK function with the JSON object built by
     * getCurrentSiteValues. Nothing is posted when no WebView exists.
     */
    private void sendCurrentSiteToWebView(final Activity activity, final String siteValues) {
        try {

            if (myWebView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked on the UI thread just before evaluation: myWebView may have
                            // been replaced or cleared after posting, and a page that moved to
                            // another scheme, host or port since loading gets no call.
                            if (myWebView == null || !isSameOrigin(mWebViewUrl, myWebView.getUrl())) {
                                TGRLog.e(TAG, "Site values are only sent to the page that was opened.");
                                return;
                            }
                            // siteValues is a JSON object literal, so it becomes the function's
                            // argument without further quoting.
                            myWebView.evaluateJavascript("javascript: currentSiteFromSDK(" + siteValues +")", null);
                        } catch (Exception e) {
                            TGRLog.printStackTrace(e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Passes a scanned code to the page's barcodeFromSDK function on the UI thread; nothing
     * happens when no WebView has been created yet.
     */
    private void sendBarcodeToWebView(final Activity activity, final String barcode) {
        try {

            if (myWebView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because WebView methods must be called from the
                        // thread that owns the view.
                        try {
                            // The barcode is passed as a quoted, escaped JavaScript string literal
                            myWebView.evaluateJavascript("javascript: barcodeFromSDK(" + JSONObject.quote(barcode) +")", null);
                        } catch (Exception e) {
                            TGRLog.printStackTrace(e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Compares scheme and host case-insensitively and ports exactly. getPort() gives -1 when a URL
     * has no explicit port, so a URL without a port and the same URL with :80 count as different.
     * Empty input, or an expected URL with no scheme or host, gives false.
     */
    private static boolean isSameOrigin(String expectedUrl, String currentUrl) {
        if (TextUtils.isEmpty(expectedUrl) || TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        Uri expected = Uri.parse(expectedUrl);
        Uri current = Uri.parse(currentUrl);
        return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(current.getScheme())
                && expected.getHost() != null && expected.getHost().equalsIgnoreCase(current.getHost())
                && expected.getPort() == current.getPort();
    }

    private String customizeUrl(String url) {
        String customizedUrl = "";

        if (!TextUtils.isEmpty(url)) {
            if (! url.startsWith("http://") && ! url.startsWith("https://")) {
                url = "http://" + url;
                customizedUrl = url;
            } else {
                customizedUrl = url;
            }
        }

        return customizedUrl;
    }

    /**
     * Builds and shows the full-screen WebView dialog on the UI thread. isApplication true is the
     * host-app path from showAppWebView: it uses the two menu flags and never touches the
     * notification stack. isApplication false is the notification path: it reads back and close
     * settings from mActionDetail and, on close, dismiss, load error or a tgr-scheme link, removes
     * a NONE-type entry and shows the next stacked one. mWVHeader styles the header bar; mWVWindow
     * in mode 2 turns the page into an inset card over a tinted backdrop.
     */
    private void showTGRWebView(final Activity activity, String url, final boolean isApplication, final boolean isShowedMenuBackButton, final boolean isShowedMenuCloseButton, final GetActionDetailsAppResponse.WVWindow mWVWindow, final GetActionDetailsAppResponse.WVHeader mWVHeader, boolean isFromTGRNotification) {

        // A null Activity returns before anything is posted.
        if (activity == null) return;

        try {

            final String urlStr = customizeUrl(url);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        // Dismisses a WebView dialog left from an earlier call so that only one is
                        // held in tgrWebViewDialog.
                        closeTGRWebBanner();
                        isShowingBanner = true;
                        tgrWebViewDialog = new Dialog(activity);
                        tgrWebViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        tgrWebViewDialog.setContentView(R.layout.custom_dialog_tgr);

                        Window window = tgrWebViewDialog.getWindow();

                        // Without a window the dialog cannot be sized, so nothing is shown.
                        if (window==null) return;

                        // No dimming and a transparent window background let the layout's own root
                        // background act as the backdrop.
                        window.setDimAmount(0f);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(window.getAttributes());

                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        Window activityWindow = activity.getWindow();
                        Rect rect = new Rect();
                        activityWindow.getDecorView().getWindowVisibleDisplayFrame (rect);
                        // The dialog takes the full width and the height below the top of the
                        // activity's visible frame. Example: a 1080x2340 display with rect.top 80
                        // gives a 1080x2260 dialog.
                        lp.width = size.x;
                        lp.height = size.y - rect.top;
                        window.setAttributes(lp);

                        RelativeLayout layoutHeaderView = tgrWebViewDialog.findViewById(R.id.header_view);
                        final ImageButton closeBtn = tgrWebViewDialog.findViewById(R.id.dialogButtonOK);
                        TextView title = (TextView) tgrWebViewDialog.findViewById(R.id.title_txt_view);
                        final ImageButton goBackBtn = tgrWebViewDialog.findViewById(R.id.dialogButtonBack);
                        myWebView = tgrWebViewDialog.findViewById(R.id.tgr_webview);
                        LinearLayout tgrWebViewRootLayout = tgrWebViewDialog.findViewById(R.id.root_view);
                        CardView tgrWebViewContentCardLayout = tgrWebViewDialog.findViewById(R.id.content_card_view);
                        int heightBar;
                        int topMarger = 0;

                        if (mWVHeader != null) {
                            // Header height is at least 50 dp before conversion; a configured 40
                            // becomes 50 dp, which is 150 px at density 3.0.
                            heightBar = convertDpToPx(activity, Math.max(mWVHeader.getWvHdrHeight(), 50));
                            layoutHeaderView.getLayoutParams().height = heightBar;
                            // A missing or unparsable color falls back to white for the header
                            // background; the title and buttons fall back to black below.
                            String bgColor = TextUtils.isEmpty(mWVHeader.getWvHdrBgColor()) ? "#FFFFFF" : mWVHeader.getWvHdrBgColor();
                            try {
                                layoutHeaderView.setBackgroundColor(Color.parseColor(bgColor));
                            } catch (Exception e) {
                                layoutHeaderView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                TGRLog.printStackTrace(e);
                            }

                            // URL mode 0 or below defaults to 2. Mode 1 shows the raw url
                            // argument, before customizeUrl, as the title when present; any other
                            // mode shows the configured title when it is not empty. Otherwise the
                            // layout's own title text stays.
                            int urlMode =  mWVHeader.getWvHdrUrlMode() > 0 ? mWVHeader.getWvHdrUrlMode() : 2;
                            String mTitle = mWVHeader.getWvHdrTitle();

                            if (urlMode == 1 && !TextUtils.isEmpty(url)) {
                                title.setText(url);

                            } else if (!TextUtils.isEmpty(mTitle)) {
                                title.setText(mTitle);
                            }

                            String objectColor = TextUtils.isEmpty(mWVHeader.getWvHdrObjectColor()) ? "#000000" : mWVHeader.getWvHdrObjectColor();
                            try {
                                closeBtn.setColorFilter(Color.parseColor(objectColor));
                                title.setTextColor(Color.parseColor(objectColor));
                                goBackBtn.setColorFilter(Color.parseColor(objectColor));
                            } catch (Exception e) {
                                closeBtn.setColorFilter(Color.parseColor("#000000"));
                                title.setTextColor(Color.parseColor("#000000"));
                                goBackBtn.setColorFilter(Color.parseColor("#000000"));
                                TGRLog.printStackTrace(e);
                            }

                            layoutHeaderView.requestLayout();
                        }


                        if (mWVWindow != null) {
                            // Only window mode 2 resizes the content into a card; any other mode
                            // leaves the full-size layout.
                            if (mWVWindow.getWvWinMode() > 0 && mWVWindow.getWvWinMode() == 2) {

                                // Backdrop alpha: mode 1 is clear (0), mode 2 or unset is half
                                // (127), any other value is opaque (255). The background color
                                // defaults to black.
                                int wvWinBgMode = mWVWindow.getWvWinBgMode() > 0 ? mWVWindow.getWvWinBgMode() : 2;
                                String wvWinBgColor = TextUtils.isEmpty(mWVWindow.getWvWinBgColor()) ? "#000000" : mWVWindow.getWvWinBgColor();

                                try {
                                    tgrWebViewRootLayout.setBackgroundColor(Color.parseColor(wvWinBgColor));
                                } catch (Exception e) {
                                    tgrWebViewRootLayout.setBackgroundColor(Color.parseColor("#000000"));
                                    TGRLog.printStackTrace(e);
                                }

                                if (wvWinBgMode == 1) {
                                    tgrWebViewRootLayout.getBackground().setAlpha(0);
                                } else if (wvWinBgMode == 2) {
                                    tgrWebViewRootLayout.getBackground().setAlpha(127);
                                } else {
                                    tgrWebViewRootLayout.getBackground().setAlpha(255);
                                }

                                // Top offset in dp, defaulting to 50 when unset or not positive.
                                topMarger = convertDpToPx(activity, mWVWindow.getWvWinTopY() <= 0 ? 50 : mWVWindow.getWvWinTopY());
                                int width = size.x;

                                // Width is a percentage of the screen width, capped at the full
                                // width. Example: 80 on a 1080 px screen gives 864 px, and margerX
                                // becomes (1080 - 864) / 2 = 108 px, which centers the card.
                                if (mWVWindow.getWvWinWidth() > 0) {
                                    width = Math.round(((float)mWVWindow.getWvWinWidth()/100f)* size.x);
                                    if (width > size.x) {
                                        width = size.x;
                                    }
                                }

                                int margerX = 0;
                                if (size.x != width) {
                                    margerX = Math.round((size.x - (float)width) /2 );
                                }

                                // An offset taller than the usable height drops to 0, so the card
                                // is not pushed off screen.
                                if (topMarger > (size.y - rect.top)) {
                                    topMarger = 0;
                                }

                                // The card fills what is left below the offset; 2260 usable px
                                // minus a 150 px offset gives 2110 px.
                                int height = size.y - rect.top  - topMarger;
                                tgrWebViewContentCardLayout.setX(margerX);
                                tgrWebViewContentCardLayout.setY(topMarger);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tgrWebViewContentCardLayout.getLayoutParams();

                                // A positive width that fits beside the left margin is used as is;
                                // otherwise the card takes the width left after the margin.
                                if (width > 0 && width <= (size.x - margerX)) {
                                    params.width = width;
                                } else {
                                    params.width =  size.x - margerX;
                                }

                                params.height = height;
                            }

                            // Close action type 1 is the only value that keeps backdrop taps from
                            // closing; 0, negatives and values above 1 make the root layout
                            // forward its clicks to the close button.
                            if (mWVWindow.getWvWinCloseActionType() <= 0 || mWVWindow.getWvWinCloseActionType() > 1) {
                                tgrWebViewRootLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeBtn.performClick();
                                    }
                                });
                            }

                            tgrWebViewContentCardLayout.requestLayout();
                        }

                        // Mixed content is blocked, so an https page cannot load http
                        // subresources.
                        myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        myWebView.setWebChromeClient(new WebChromeClient());
                        myWebView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }


                            // Updates the back button each time a page starts. With history it
                            // gets full opacity and the header object color, or black; without
                            // history it is half transparent. An unparsable color lands in the
                            // catch, which makes the same choice with black.
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);

                                try {
                                    if (view.canGoBack()) {
                                        goBackBtn.setImageAlpha(255);

                                        if (mWVHeader != null && !TextUtils.isEmpty(mWVHeader.getWvHdrObjectColor())) {
                                            goBackBtn.setColorFilter(Color.parseColor(mWVHeader.getWvHdrObjectColor()));
                                        } else {
                                            goBackBtn.setColorFilter(Color.parseColor("#000000"));
                                        }

                                    } else {
                                        goBackBtn.setImageAlpha(127);
                                    }
                                } catch (Exception e) {
                                    if (view.canGoBack()) {
                                        goBackBtn.setImageAlpha(255);
                                        goBackBtn.setColorFilter(Color.parseColor("#000000"));
                                    } else {
                                        goBackBtn.setColorFilter(Color.parseColor("#000000"));
                                        goBackBtn.setImageAlpha(127);
                                    }

                                    TGRLog.printStackTrace(e);
                                }

                            }


                            // Load errors do not close the dialog; on the notification path they
                            // remove a NONE-type entry and show the next stacked one.
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                if (!isApplication) {
                                    removeNotificationFromStackForTypeNone(mActionDetail, isFromTGRNotification);
                                    showDialogFromNotificationStackIfExist(activity);
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url.contains("openbrowser:///")) {
                                    String urlSchema = url.replaceAll("openbrowser:///", "");
                                    Intent openBrowserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlSchema));
                                    try {
                                        activity.startActivity(openBrowserIntent);
                                    } catch (ActivityNotFoundException e) {
                                        TGRLog.printStackTrace(e);
                                    }
                                    // true stops the WebView from loading the link itself, whether
                                    // or not an app accepted the intent.
                                    return true;

                                } else if (url.contains("tgr-scheme://")) {

                                    closeTGRWebBanner();

                                    String schemaString = url.replaceAll("tgr-scheme://", "");

                                    if (! isApplication) {
                                        if (mBeaconReceiverApplicationListener != null) {
                                            // The notification path passes the current entry along
                                            // with the scheme text; the host-app path below passes
                                            // nulls because no entry is involved.
                                            mBeaconReceiverApplicationListener.getURLSchemeinWebview(mEvent, mActionDetail, mBeaconAction, mParams, schemaString);
                                        }

                                        removeNotificationFromStackForTypeNone(mActionDetail, isFromTGRNotification);
                                        showDialogFromNotificationStackIfExist(activity);
                                    } else if (mBeaconReceiverApplicationListener != null) {
                                        mBeaconReceiverApplicationListener.getURLSchemeinWebview(null, null, null, null, schemaString);
                                    }

                                    return true;
                                }
                                else {
                                    Uri uri = Uri.parse(url);

                                    String strScheme = uri.getScheme();

                                    // Schemes starting with http fall through to false and load in
                                    // the WebView; any other scheme is offered to an app with
                                    // ACTION_VIEW, and when starting it throws, true cancels the
                                    // load.
                                    if (!strScheme.startsWith("http") ) {
                                        try {

                                            Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);

                                            activity.startActivity(uriIntent); //start other activity of given Uri
                                        } catch (Exception e) {
                                            return true;
                                        }
                                    }
                                }

                                return false;
                            }
                        });

                        // JavaScript is enabled and the bridge is exposed under the name
                        // AndroidBarcodeJSBridge, so the page can ask for site values and barcode
                        // scans; only methods marked @JavascriptInterface are callable from the
                        // page.
                        myWebView.getSettings().setJavaScriptEnabled(true);
                        myWebView.addJavascriptInterface(new AndroidBarcodeJSBridge(activity), "AndroidBarcodeJSBridge");

                        // Stored before loading, so isSameOrigin compares later pages against the
                        // page that was opened.
                        mWebViewUrl = urlStr;
                        myWebView.loadUrl(urlStr);

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dismiss listener runs after this and finds isWebViewFinished
                                // set, so the stack cleanup below is not done twice.
                                closeTGRWebBanner();

                                if (!isApplication) {

                                    removeNotificationFromStackForTypeNone(mActionDetail, isFromTGRNotification);
                                    showDialogFromNotificationStackIfExist(activity);
                                }
                            }
                        });

                        // Back button: the host-app path hides it when its flag is false; the
                        // notification path hides it only when the detail's back button value is
                        // the string "false".
                        if (isApplication) {
                            if (! isShowedMenuBackButton) {
                                goBackBtn.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            String is_back_button = mActionDetail.getBackButton();
                            if (is_back_button != null && is_back_button.equals("false")) {
                                goBackBtn.setVisibility(View.INVISIBLE);
                            }
                        }

                        // The header disappears only when both buttons are off: both flags false
                        // on the host-app path, or close and back both "false" on the notification
                        // path.
                        if (isApplication ? (! isShowedMenuBackButton && ! isShowedMenuCloseButton) :(mActionDetail.getCloseButton().equals("false") && mActionDetail.getBackButton().equals("false"))) {
                            layoutHeaderView.setVisibility(View.GONE);
                        }

                        goBackBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (myWebView.canGoBack()) {
                                    myWebView.goBack();
                                }
                            }
                        });

                        // Handles dismissals not started by closeTGRWebBanner, such as the back
                        // key. It runs the same cleanup as the close button, then resets the flag
                        // for the next dialog.
                        tgrWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!isWebViewFinished) {
                                    closeTGRWebBanner();
                                    if (!isApplication) {

                                        removeNotificationFromStackForTypeNone(mActionDetail, isFromTGRNotification);
                                        showDialogFromNotificationStackIfExist(activity);
                                    }
                                }

                                isWebViewFinished = false;
                            }
                        });

                        tgrWebViewDialog.show();
                        // Slides the card from the bottom of the usable area up to its top offset
                        // after the backdrop fades in.
                        webViewAnimation(tgrWebViewRootLayout, tgrWebViewContentCardLayout, size.y - rect.top, topMarger);

                        tgrWebViewRootLayout.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Returns the stored app user id, or an empty string when none is saved.
     */
    public String getAppUserId() {
        return getSharedPreferences().getString("appUserID", "");
    }

    /**
     * Shows the centered alert-style dialog for mActionDetail with a video when mPath is
     * non-empty, the bitmap when mPath is null, or neither. The detail button removes the entry
     * and runs its action; the second button and the close icon remove it and show the next
     * stacked entry. An empty mPath shows no video and ignores the image.
     */
    public void showTGRDialog(final Activity activity, final String mPath, final Bitmap image) {

        try {
            initTGRBannerRoot();
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    // closeTGRBanner dismisses a previous dialog and clears isShowingBanner, so
                    // the flag is set again right after it.
                    closeTGRBanner();
                    isShowingBanner = true;

                    try {
                        tgrDialog = new Dialog(activity);
                        tgrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        tgrDialog.setContentView(R.layout.custome_dialog2_tgr);
                        tgrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = tgrDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // This dialog uses the full display size, unlike the WebView dialog, which
                        // subtracts the area above the visible frame.
                        lp.width = size.x;
                        lp.height = size.y;
                        window.setAttributes(lp);

                        TextView title = (TextView) tgrDialog.findViewById(R.id.title);
                        TextView message = (TextView) tgrDialog.findViewById(R.id.message2);
                        title.setText(mActionDetail.getDisplayTitle());
                        message.setText(mActionDetail.getDisplayText());
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((RelativeLayout) tgrDialog.findViewById(R.id.centerView)).getLayoutParams();
                        // A null or empty text hides the message and removes the center view's
                        // margins so the layout closes up.
                        if (mActionDetail.getDisplayText() == null) {
                            message.setVisibility(View.GONE);
                            params.setMargins(0,0,0,0);
                        } else if (mActionDetail.getDisplayText().equals("")) {
                            message.setVisibility(View.GONE);
                            params.setMargins(0,0,0,0);
                        }
                        ImageView imageArea = (ImageView) tgrDialog.findViewById(R.id.image);

                        ImageView iconImageview = (ImageView) tgrDialog.findViewById(R.id.icon_image_view);
                        iconImageview.setImageResource(iconInt);

                        TextView mLabelView = (TextView) tgrDialog.findViewById(R.id.tgr_alert_title_label);

                        Button button = (Button) tgrDialog.findViewById(R.id.positive_button);
                        button.setText(mActionDetail.getDetailButtonCaption());
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entry is removed before the action runs, so when
                                // callDelegateMethodAndLogFiredEvent shows the next stacked entry,
                                // this one is no longer at the end of the lists.
                                closeTGRBanner();
                                removeLatestNotificationStack();
                                callDelegateMethodAndLogFiredEvent(activity, mEvent, mActionDetail, mBeaconAction, mParams, false);
                            }
                        });

                        Button button2 = (Button) tgrDialog.findViewById(R.id.positive_button2);
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTGRBanner();
                                removeLatestNotificationStack();
                                showDialogFromNotificationStackIfExist(activity);

                            }
                        });

                        //Close button
                        ImageButton closeButton = (ImageButton) tgrDialog.findViewById(R.id.close_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTGRBanner();

                                removeLatestNotificationStack();
                                showDialogFromNotificationStackIfExist(activity);
                            }
                        });

                        if (mPath != null) {
                            if (!mPath.equals("")) {
                                View tempVideoviewWrapper = tgrDialog.findViewById(R.id.video_rap_view);
                                tempVideoviewWrapper.setVisibility(View.VISIBLE);

                                final VideoView videoView = (VideoView) tgrDialog.findViewById(R.id.tgr_video_view);
                                videoView.setVideoPath(mPath);
                                // When the player is prepared, start() followed at once by pause()
                                // leaves playback paused at the beginning; the controller is only
                                // attached once the video size is reported.
                                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {

                                        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                                            @Override
                                            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                                                // A new MediaController is anchored to the video,
                                                // then moved from its current parent into the
                                                // dialog's videoViewWrapper so it is laid out inside
                                                // the dialog.
                                                MediaController mediaController = new MediaController(App.getAppContext());
                                                videoView.setMediaController(mediaController);
                                                mediaController.setAnchorView(videoView);
                                                ((ViewGroup) mediaController.getParent()).removeView(mediaController);
                                                ((FrameLayout)tgrDialog.findViewById(R.id.videoViewWrapper)).addView(mediaController);
                                                mediaController.setVisibility(View.VISIBLE);

                                            }
                                        });
                                        videoView.start();
                                        videoView.pause();
                                    }
                                });


                            }
                        } else {
                            if (image != null) {
                                ImageView imageView = (ImageView)tgrDialog.findViewById(R.id.image);
                                imageView.setImageBitmap(image);
                            }
                        }

                        tgrDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Shows a banner for mActionDetail: position "top" selects one layout and any other value the
     * bottom one. The content type, the title and text, and whether a bitmap is given choose which
     * views appear. The close icon removes the entry and shows the next one; the action button
     * removes it and runs the action.
     */
    public void showTGRDialogBanner(final Activity activity, final String position, final Bitmap image) {

        try {
            initTGRBannerRoot();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        closeTGRBanner();
                        isShowingBanner = true;
                        tgrDialog = new Dialog(activity);
                        tgrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        if (position.equals("top")) {
                            tgrDialog.setContentView(R.layout.custom_dialog1_tgr);
                        } else {
                            tgrDialog.setContentView(R.layout.custom_dialog3_tgr);
                        }
                        tgrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = tgrDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        lp.width = size.x;
                        lp.height = size.y;
                        window.setAttributes(lp);
                        tgrDialog.show();

                        TextView title = (TextView) tgrDialog.findViewById(R.id.title);
                        final TextView message = (TextView) tgrDialog.findViewById(R.id.message);
                        title.setText(mActionDetail.getDisplayTitle());
                        message.setText(mActionDetail.getDisplayText());
                        ImageView imageArea = (ImageView) tgrDialog.findViewById(R.id.dialogButtonOK);
                        imageArea.setImageResource(iconInt);

                        Button showWebViewButton = (Button) tgrDialog.findViewById(R.id.positive_button);
                        // Branches in order: an image with full-size or Image type and a non-empty
                        // title shows it with a second action button; an image of small type shows
                        // it beside message2; a full-size image with an empty title shows only the
                        // image; no image with empty text shows a title-only layout. Any other
                        // case keeps the default title and message layout.
                        if (image != null && (mActionDetail.getContenType().equals("image_full_size_banner") || mActionDetail.getContenType().equals("Image")) && ! mActionDetail.getDisplayTitle().equals("")) {

                            ImageView imageView2 = (ImageView)tgrDialog.findViewById(R.id.banner_only_image2);
                            imageView2.setImageBitmap(image);
                            imageView2.setVisibility(View.VISIBLE);
                            // This reassigned button is the one the click listener below is
                            // attached to, so the default positive_button gets no listener in this
                            // case.
                            showWebViewButton  = (Button) tgrDialog.findViewById(R.id.positive_button2);
                            showWebViewButton.setVisibility(View.VISIBLE);
                            message.setVisibility(View.INVISIBLE);

                            View relativeLayout = tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        } else if (image != null && mActionDetail.getContenType().equals("image_small_size_banner")) {
                            ImageView imageView = (ImageView)tgrDialog.findViewById(R.id.small_image_view);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(image);
                            TextView message2 = (TextView)tgrDialog.findViewById(R.id.message2);
                            message2.setText(mActionDetail.getDisplayText());
                            message2.setVisibility(View.VISIBLE);
                            message.setVisibility(View.INVISIBLE);
                        } else if(image != null && mActionDetail.getContenType().equals("image_full_size_banner")) {
                            ImageView imageView = (ImageView)tgrDialog.findViewById(R.id.banner_only_image);
                            imageView.setImageBitmap(image);
                            imageView.setVisibility(View.VISIBLE);

                            message.setVisibility(View.INVISIBLE);

                            title.setVisibility(View.INVISIBLE);

                            View none = tgrDialog.findViewById(R.id.none);
                            none.setVisibility(View.INVISIBLE);

                            View view1 = tgrDialog.findViewById(R.id.cardView1);
                            view1.setVisibility(View.INVISIBLE);

                            View relativeLayout = tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        } else if(image == null && mActionDetail.getDisplayText().equals("")) {
                            View title_only_view = tgrDialog.findViewById(R.id.title_only_view);
                            title_only_view.setVisibility(View.VISIBLE);
                            ImageView imageView = (ImageView) tgrDialog.findViewById(R.id.dialogButtonOK4);
                            imageView.setImageResource(iconInt);
                            TextView titleOnly = (TextView) tgrDialog.findViewById(R.id.only_title_text_view);
                            titleOnly.setText(mActionDetail.getDisplayTitle());
                            title.setVisibility(View.GONE);
                            message.setVisibility(View.GONE);
                            imageArea.setVisibility(View.INVISIBLE);

                            View none = tgrDialog.findViewById(R.id.none);
                            none.setVisibility(View.INVISIBLE);

                            View view1 = tgrDialog.findViewById(R.id.cardView1);
                            view1.setVisibility(View.INVISIBLE);

                            View relativeLayout = tgrDialog.findViewById(R.id.relativeLayout2);
                            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                        }

                        ImageButton closeButton = (ImageButton) tgrDialog.findViewById(R.id.close_image_button);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTGRBanner();

                                removeLatestNotificationStack();
                                showDialogFromNotificationStackIfExist(activity);
                            }
                        });

                        showWebViewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTGRBanner();

                                removeLatestNotificationStack();
                                callDelegateMethodAndLogFiredEvent(activity, mEvent, mActionDetail, mBeaconAction, mParams, false);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Loads a static map for the site coordinates and shows it in showTGRDialog. The constructor
     * splits the GPS string at colons and the first two parts become the map center. A cached PNG
     * named after the action id is reused when the detail reports no hash change; otherwise the
     * map is downloaded and written back to that file.
     */
    public class GetImageTask extends AsyncTask<Void, Void, Bitmap> {

        Activity mContext;
        String[] site;

        public GetImageTask(Activity context, String string) {
            this.mContext = context;
            site = string.split(":");
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // The action id names the cache file, so action 42 uses 42.png in the app's files
                // directory; GetContentImageTask reads and writes the same file name.
                String imageName = (mActionDetail.getActionId()) + "";

                String fileName = imageName + ".png";

                String filePath = App.getAppContext().getFilesDir().getPath() + "/" + fileName;

                File file = new File(filePath);

                // Only the exact string "false" reuses the cache; null or any other value forces a
                // fresh download.
                if (file.exists() && "false".equals(mActionDetail.getIsHashChange())) {
                    return BitmapFactory.decodeFile(filePath);
                }

                String urlStr = "http://maps.google.com/maps/api/staticmap?";
                urlStr += "center=" + site[0] + "," + site[1];
                urlStr += "&zoom=18&size=400x225&sensor=false";
                URL url = new URL(urlStr);
                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // decodeStream returns null for data that is not an image; throwing here makes the
                // task return null and skips writing the cache.
                if (bitmap == null) throw new IOException("The static map is not an image: " + urlStr);

                FileOutputStream fileOutPutStream = App.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
                fileOutPutStream.close();

            } catch (IOException e) {
                // Only IOException is caught; the null result means onPostExecute shows nothing.
                return null;
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread; a null result shows neither the dialog nor the notification, and
         * the notification is posted only when Util.isMe returns false.
         */
        @Override
        public void onPostExecute(Bitmap result) {
            if (result != null) {

                showTGRDialog(mContext, null, result);

                if (! Util.isMe(App.getAppContext())) {
                    showBackgroundNotify(mContext);
                }
            }
        }
    }

    /**
     * Loads the content image for mActionDetail with the same action-id PNG cache as
     * GetContentImageTask's map counterpart, then shows a banner when banner holds a position or
     * the centered dialog when banner is null.
     */
    public class GetContentImageTask extends AsyncTask<Void, Void, Bitmap> {

        String fileURL;
        String banner;
        Activity mContext;

        public GetContentImageTask(Activity context, String url, String bannerStr) {
            fileURL = url;
            banner = bannerStr;
            mContext = context;
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            try {
                String imageName = (mActionDetail.getActionId()) + "";

                String fileName = imageName + ".png";

                String filePath = App.getAppContext().getFilesDir().getPath() + "/" + fileName;

                File file = new File(filePath);

                // Same cache rule as the map task: the file is reused only when the hash-change
                // value is the string "false".
                if (file.exists() && mActionDetail.getIsHashChange() != null && mActionDetail.getIsHashChange().equals("false")) {
                    return BitmapFactory.decodeFile(filePath);
                } else {
                    URL url = new URL(fileURL);
                    URLConnection connection = url.openConnection();
                    InputStream inputStream = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bitmap == null) throw new IOException("The content is not an image: " + fileURL);


                    FileOutputStream fileOutPutStream = App.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
                    fileOutPutStream.close();

                    return bitmap;
                }



            } catch (IOException e) {
                return null;
            }

        }

        /**
         * The dialog needs a bitmap, but the background notification is posted whether or not the
         * download succeeded, as long as Util.isMe returns false.
         */
        @Override
        public void onPostExecute(Bitmap result) {
            if (result != null) {
                if (banner == null) {

                    showTGRDialog(mContext, null, result);
                } else {
                    showTGRDialogBanner(mContext, banner, result);
                }
            }

            if (! Util.isMe(App.getAppContext())) {
                showBackgroundNotify(mContext);
            }
        }
    }

    /**
     * Downloads the movie for mActionDetail into actionId.mp4 in the app's files directory and
     * returns its path. An HTTP status other than 200 or an IOException gives an empty string; an
     * existing file is reused when the hash-change value is the string "false".
     */
    public class GetVideoTask extends AsyncTask<Void, Void, String> {

        String fileURL;
        Activity mContext;

        public GetVideoTask(Activity context, String url) {
            fileURL = url;
            mContext = context;
        }

        @Override
        public String doInBackground(Void... params) {
            URL url = null;
            HttpURLConnection httpsConn = null;

            try {
                url = new URL(fileURL);
                String imageName = (mActionDetail.getActionId()) + "";
                String fileName = imageName + ".mp4";

                String filePath = App.getAppContext().getFilesDir().getPath() + "/" + fileName;

                File file = new File(filePath);

                if (file.exists() && "false".equals(mActionDetail.getIsHashChange())) {
                    return filePath;
                }

                httpsConn=(HttpURLConnection) url.openConnection();
                httpsConn.connect();
                if(httpsConn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                    InputStream is = httpsConn.getInputStream();
                    DataInputStream dataInputStream = new DataInputStream(is);

                    FileOutputStream fileOutputStream = App.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);

                    DataOutputStream fos = new DataOutputStream(fileOutputStream);
                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = dataInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    dataInputStream.close();
                    fileOutputStream.close();
                    dataInputStream.close();
                    is.close();
                    return filePath;
                } else {
                    return "";
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                // Runs on every return path; on the cached path httpsConn is still null and
                // nothing is disconnected.
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
            }

        }

        /**
         * Calls showTGRDialog even with an empty path, which then shows the dialog without video
         * or image.
         */
        @Override
        public void onPostExecute(String result) {
            showTGRDialog(mContext, result, null);
        }
    }

    /**
     * Object exposed to page JavaScript. WebView calls its annotated methods on a background
     * thread, not the UI thread, so the helpers it reaches post their view work with
     * runOnUiThread.
     */
    public class AndroidBarcodeJSBridge {
        Activity mContext;

        public AndroidBarcodeJSBridge(Activity activity) {
            mContext = activity;
        }

        /**
         * Starts the synchronous auth call on the bridge thread and answers the page through
         * currentSiteFromSDK.
         */
        @JavascriptInterface
        public void getCurrentSite() {
            getCurrentSiteValues(mContext);
        }

        /**
         * Single scan (repeat off), not from the app and with no listener: codes go to
         * barcodeFromSDK and failures are only logged.
         */
        @JavascriptInterface
        public void startBarcodeScan() {
            scanBarcode(mContext, false, false, null);
        }

        @JavascriptInterface
        public void stopBarcodeScan() { }
    }

    /**
     * Calls AuthRepository.auth() on the calling thread, then sends a JSON object with
     * accessToken, handsetId, appUserId and, when the cached site is non-zero, siteId. Auth
     * failures are logged and the page gets no call.
     */
    private void getCurrentSiteValues(final Activity activity) {

        AuthAppResponse authAppResponse = null;

        try {
            authAppResponse = AuthRepository.auth();
        } catch (TGRException e) {
            TGRLog.e(TAG, "Failed to refresh the access token.");
            return ;
        } catch (IOException e) {
            TGRLog.e(TAG, "Failed to refresh the access token.");
            return ;
        }

        HashMap<String, String> siteValues = new HashMap<>();

        siteValues.put("accessToken", authAppResponse.getAccessToken());
        siteValues.put("handsetId", HandsetId.getGuid(HandsetId.Type.Guid, App.getAppContext()));
        siteValues.put("appUserId", getAppUserId());

        // A cached site of 0 means no current site, so the key is left out; site 12 is sent as the
        // string "12".
        if (InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache() != 0){
            siteValues.put("siteId", String.valueOf(InStoreBeaconCacheManager.getInstance().getCurrentSiteValuesFromCache()));
        }

        sendCurrentSiteToWebView(activity, new Gson().toJson(siteValues));
    }
    /**
     * Only raises the flag; both banner methods call it before posting their UI work.
     */
    private void initTGRBannerRoot() {
        isShowingBanner = true;
    }

    /**
     * Dismisses and forgets the tracked banner or alert-style dialog, if any, and clears
     * isShowingBanner; with no dialog held it only clears the flag.
     */
    private void closeTGRBanner() {
        try {
            if (tgrDialog != null) {
                tgrDialog.dismiss();
                tgrDialog  = null;
            }

            isShowingBanner = false;
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Sets isWebViewFinished only when a dialog was dismissed, which tells the dismiss listener
     * that the caller handles the cleanup.
     */
    private void closeTGRWebBanner() {
        try {
            if (tgrWebViewDialog != null) {
                tgrWebViewDialog.dismiss();
                isWebViewFinished = true;
                tgrWebViewDialog = null;
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Converts dp to px by display density and truncates to int; 50 dp at density 2.75 gives 137
     * px. Any exception gives 0.
     */
    private int convertDpToPx(Context context, float dp){
        try {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Private preferences file holding the four stack lists and the appUserID, ADID and
     * enable_notify values read here.
     */
    private SharedPreferences getSharedPreferences() {
        return App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new Gson on each call with the BeaconActionDetail adapter registered; the stack is
     * both read and written through this configuration.
     */
    private Gson getGson() {
        return new GsonBuilder().setPrettyPrinting().registerTypeAdapter(BeaconActionDetail.class, new ActionDetailAdapter())
                .create();
    }

    /**
     * Removes one entry from all four stored lists, cancels the system notification whose id is
     * that detail's notifyId, resets showingIndex and writes the lists back asynchronously with
     * apply(). With showingIndex -1 the last element of each list is removed, otherwise the
     * element at showingIndex.
     */
    public void removeLatestNotificationStack() {

        Gson gson = getGson();

        SharedPreferences.Editor editor = getSharedPreferences().edit();

        List<BeaconAreaEvent> events = getEventsFromNotificationStack();
        List<BeaconActionDetail> details = getActionDetailsFromNotificationStack();
        List<BeaconAction> actions = getActionsFromNotificationStack();
        List<HashMap<String, Object>> params = getParamsFromNotificationStack();

        // Only the event list is checked; the other lists are indexed the same way, on the
        // assumption that all four have the same length.
        if (events.size() == 0) {
            return ;
        }

        BeaconActionDetail displayingDetail;
        if (this.showingIndex == -1) {
            // Index of the newest entry: with 3 stored entries, index 2 is removed from each list.
            int indexDetail = details.size() == 0 ? 0 : (details.size()-1);
            displayingDetail = details.get(indexDetail);
            events.remove(events.size() == 0 ? 0 : (events.size() -1));
            details.remove(details.size() == 0 ? 0 : (details.size()-1));
            actions.remove(actions.size() == 0 ? 0 : (actions.size()-1));
            params.remove(params.size() == 0 ? 0 : (params.size()-1));
        } else {
            displayingDetail = details.get(this.showingIndex);
            events.remove(this.showingIndex);
            details.remove(this.showingIndex);
            actions.remove(this.showingIndex);
            params.remove(this.showingIndex);
        }

        String notifyId = displayingDetail.getNotifyId();
        NotificationManager notificationManager = ((NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
        // notifyId is parsed as an int; showBackgroundNotify used the same parsed id for notify(),
        // so this clears that notification.
        notificationManager.cancel(Integer.parseInt(notifyId));

        this.showingIndex = -1;

        // Each list is re-serialized whole under the same keys the getters read.
        editor.putString("events", gson.toJson(events));
        editor.putString("actionDetails", gson.toJson(details));
        editor.putString("actions", gson.toJson(actions));
        editor.putString("params", gson.toJson(params));

        editor.apply();
    }

    /**
     * A missing key makes getString return null and fromJson return null, which becomes an empty
     * list. Gson builds an ArrayList for the Collection type, so the result works as a List.
     */
    private List<BeaconActionDetail> getActionDetailsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences sharedPreferences = getSharedPreferences();

        Type collectionType = new TypeToken<Collection<BeaconActionDetail>>(){}.getType();
        List<BeaconActionDetail> details = gson.fromJson(sharedPreferences.getString("actionDetails", null), collectionType);
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    /**
     * Same read pattern as the details list, for the events key.
     */
    private List<BeaconAreaEvent> getEventsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences sharedPreferences = getSharedPreferences();

        Type collectionType = new TypeToken<Collection<BeaconAreaEvent>>(){}.getType();
        List<BeaconAreaEvent> events = gson.fromJson(sharedPreferences.getString("events", null), collectionType);
        if (events == null) {
            events = new ArrayList<>();
        }
        return events;
    }

    /**
     * Same read pattern, for the actions key.
     */
    private List<BeaconAction> getActionsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences sharedPreferences = getSharedPreferences();

        Type collectionType = new TypeToken<Collection<BeaconAction>>(){}.getType();
        List<BeaconAction> actions = gson.fromJson(sharedPreferences.getString("actions", null), collectionType);
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return actions;
    }

    /**
     * Values come back as Gson's generic types: numbers become Double and nested objects become
     * maps, so a stored siteId of 12 reads back as 12.0.
     */
    private List<HashMap<String, Object>> getParamsFromNotificationStack() {
        Gson gson = getGson();
        SharedPreferences sharedPreferences = getSharedPreferences();

        Type collectionType = new TypeToken<Collection<HashMap<String, Object>>>(){}.getType();
        List<HashMap<String, Object>> params = gson.fromJson(sharedPreferences.getString("params", null), collectionType);
        if (params == null) {
            params = new ArrayList<>();
        }
        return params;
    }

    /**
     * Fades the root layout in over 100 ms; when the fade ends, makes the card visible and slides
     * its translationY linearly from startY to endY over 350 ms.
     */
    private void webViewAnimation(final LinearLayout linearLayout, final CardView cardView, final float startY, final float endY) {
        try {
            ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(cardView,
                    "translationY", startY, endY);
            moveUpAnim.setDuration(350);
            moveUpAnim.setInterpolator(new LinearInterpolator());

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(linearLayout,
                    "alpha", 0, 1);
            alphaAnim.setDuration(100);
            alphaAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    cardView.setVisibility(View.VISIBLE);

                    moveUpAnim.start();
                }
            });
            alphaAnim.start();


        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Runs an entry's action after the user picked it, or directly when no window applies. A CLICK
     * log is sent first for any window type other than NONE. Then the action type picks the work:
     * listener callbacks, a browser or maps intent, a templated WebView, or param delivery. Every
     * branch except LaunchMicroService and ActionParam ends by removing a NONE-type entry and
     * showing the next stacked one. Any exception ends the method in the catch and is logged.
     */
    private void callDelegateMethodAndLogFiredEvent(Activity activity, BeaconAreaEvent event, BeaconActionDetail mDetail, BeaconAction mAction, HashMap<String, Object> mExtendableParam, boolean isFromTGRNotification) {
        try {

            // The trigger timing name is compared with AREA_IN and AREA_OUT below to choose
            // onEnterAction or onExitAction.
            String triggerTime = mDetail.getTriggerTiming().name();
            if (! mDetail.getNotificationWindowType().equals("NONE")) {
                String execTime = "";
                // tsActionExec holds the execution time string; a value of another type fails the
                // cast and ends the method in the catch.
                if (mExtendableParam != null && mExtendableParam.containsKey("tsActionExec")) {
                    execTime = (String)mExtendableParam.get("tsActionExec");
                }

                // Beacon id 0 marks a geofence-triggered entry, which goes to
                // sendGeofenceActionLogToTGRServer; beacon entries include the beacon's floor and
                // site ids.
                if (mEvent.getBeaconId()!=0) {
                    LogRepository.sendActionLog(mEvent, mActionDetail,mEvent.getBeaconId(),mBeaconAction.getBeacon().getFloorId(),mBeaconAction.getBeacon().getSiteId(),"CLICK", execTime);
                } else {
                    sendGeofenceActionLogToTGRServer(mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "CLICK", execTime);
                }
            }

            if (mDetail.getActionType() == ActionType.URLScheme || mDetail.getActionType() == ActionType.Event) {

                if(triggerTime.equals(BeaconAreaEventType.AREA_IN.name())) {
                    // RSSI is passed only for beacon events; geofence entries report 0.
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, 0);
                    }
                }

                if(triggerTime.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, 0);
                    }
                }

                mBeaconReceiverApplicationListener.tappedNotificationWithParam(event, mDetail, mAction, mExtendableParam);

                removeNotificationFromStackForTypeNone(mDetail, isFromTGRNotification);
                showDialogFromNotificationStackIfExist(activity);

            } else if (mDetail.getActionType() == ActionType.Action) {

                removeNotificationFromStackForTypeNone(mDetail, isFromTGRNotification);
                showDialogFromNotificationStackIfExist(activity);

            } else if (mDetail.getActionType() == ActionType.LaunchBrowser) {

                if(triggerTime.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, 0);
                    }
                }

                if(triggerTime.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, 0);
                    }
                }

                if (!TextUtils.isEmpty(mDetail.getUrl())) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDetail.getUrl()));
                        App.getAppContext().startActivity(browserIntent);
                    } catch (Exception e){
                        TGRLog.printStackTrace(e);
                    }
                }

                removeNotificationFromStackForTypeNone(mDetail, isFromTGRNotification);
                showDialogFromNotificationStackIfExist(activity);

            } else if (mDetail.getActionType() == ActionType.LaunchOtherAPP) {

                if(triggerTime.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, 0);
                    }
                }

                if(triggerTime.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, 0);
                    }
                }

                // Map content opens walking directions (dirflg=w) to the site's GPS in the maps
                // app, and only when that app resolves the intent; other content opens the detail
                // URL in a browser.
                if (mDetail.getContenType().equals("Map")) {
                    String siteGps = mAction.getBeacon().getSiteGPS();

                    // Without GPS the next stacked entry is shown and the method returns before
                    // the cleanup at the end of this branch.
                    if (TextUtils.isEmpty(siteGps)) {
                        showDialogFromNotificationStackIfExist(activity);
                        return ;
                    }

                    // siteGPS is split at the colon, so "a:b" becomes daddr=a,b.
                    String[] loc = siteGps.split(":");
                    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + loc[0] + "," + loc[1] + "&dirflg=w");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (mapIntent.resolveActivity(App.getAppContext().getPackageManager()) != null) {
                        App.getAppContext().startActivity(mapIntent);
                    }
                } else {

                    if (! TextUtils.isEmpty(mDetail.getUrl())) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDetail.getUrl()));
                            App.getAppContext().startActivity(browserIntent);
                        } catch (Exception e){
                            TGRLog.printStackTrace(e);
                        }
                    }
                }

                removeNotificationFromStackForTypeNone(mDetail, isFromTGRNotification);
                showDialogFromNotificationStackIfExist(activity);

            } else if (mDetail.getActionType() == ActionType.LaunchMicroService) {

                if(triggerTime.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (mEvent.getBeaconId()!=0) {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, 0);
                    }
                }

                if(triggerTime.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (mEvent.getBeaconId()!=0) {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, 0);
                    }
                }

                // Fills the URL template, then opens it in the notification WebView with both menu
                // buttons on. Each %name% placeholder is replaced: encoded handset id, an empty
                // beacon group, the beacon id, site and floor values from the params, app user id,
                // app name and the stored ADID for %udid%. A missing param key yields the text
                // "null". Example: ?u=%appUserID% with user id u1 becomes ?u=u1.
                if (! TextUtils.isEmpty(mDetail.getUrl())) {
                    String urlStr = mDetail.getUrl();

                    String handsetId = HandsetId.getEncodeGuid(HandsetId.Type.Guid, App.getAppContext());
                    SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE);
                    String adid = sharedPref.getString("ADID", "");
                    String appUserID = sharedPref.getString("appUserID", "");

                    urlStr = urlStr.replace("%handsetID%", handsetId);
                    urlStr = urlStr.replace("%beaconGroupID%", "");

                    if (event.getBeaconId()!=0) {
                        // For geofence entries the %beaconID% placeholder stays in the URL
                        // unchanged.
                        urlStr = urlStr.replace("%beaconID%", String.valueOf(event.getBeaconId()));
                    }

                    urlStr = urlStr.replace("%beaconLocation%", mExtendableParam.get("siteGPS") + "");
                    urlStr = urlStr.replace("%siteId%", mExtendableParam.get("siteId") + "");
                    urlStr = urlStr.replace("%siteName%", mExtendableParam.get("siteName") + "");
                    urlStr = urlStr.replace("%siteAddress%", mExtendableParam.get("siteAddress") + "");
                    urlStr = urlStr.replace("%floorId%", mExtendableParam.get("floorId") + "");
                    urlStr = urlStr.replace("%floorName%", mExtendableParam.get("sectionName") + "");
                    urlStr = urlStr.replace("%appUserID%", appUserID);
                    urlStr = urlStr.replace("%appName%", TGRSystemInfo.getApplicationName(App.getAppContext()));
                    urlStr = urlStr.replace("%udid%", adid);

                    showTGRWebView(activity, urlStr, false, true, true, mDetail.getWvWindow(), mDetail.getWvHeader(), isFromTGRNotification);
                }

            } else if (mDetail.getActionType() == ActionType.ActionParam) {

                if(triggerTime.equals(BeaconAreaEventType.AREA_IN.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onEnterAction(mExtendableParam, 0);
                    }
                }

                if(triggerTime.equals(BeaconAreaEventType.AREA_OUT.name())) {
                    if (event.getBeaconId() != 0) {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, event.getRssi());
                    } else {
                        mBeaconReceiverApplicationListener.onExitAction(mExtendableParam, 0);
                    }
                }

                // Parameters go to the app; no stack cleanup or next-entry call follows in this
                // branch.
                mBeaconReceiverApplicationListener.receiveNotificationParam(event, mDetail, mAction, mExtendableParam);

            } else {
                // Other action types still clean up and move on to the next stacked entry.
                removeNotificationFromStackForTypeNone(mDetail, isFromTGRNotification);
                showDialogFromNotificationStackIfExist(activity);
            }
        } catch (Exception e){
            TGRLog.printStackTrace(e);
        }
    }

    private void sendGeofenceActionLogToTGRServer(BeaconAction action, BeaconActionDetail detail, String actionExecTime, String actionType, String extendableInfo) {
    }


    /**
     * Shows the platform AlertDialog form of the standard banner with the detail's title, text and
     * button captions. The positive button removes the entry and runs the action; the negative
     * button removes it and shows the next one. The dialog is not stored in tgrDialog, so
     * closeTGRBanner does not dismiss it.
     */
    public void showStandardIOSAlertUI(final Activity activity) {

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(activity)
                                .setTitle(mActionDetail.getDisplayTitle())
                                .setMessage(mActionDetail.getDisplayText())
                                .setPositiveButton(mActionDetail.getDetailButtonCaption(),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                removeLatestNotificationStack();
                                                isShowingBanner = false;
                                                callDelegateMethodAndLogFiredEvent(activity, mEvent, mActionDetail, mBeaconAction, mParams, false);
                                            }
                                        })
                                .setNegativeButton(mActionDetail.getCloseButtonCaption(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        isShowingBanner = false;
                                        removeLatestNotificationStack();
                                        showDialogFromNotificationStackIfExist(activity);
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Posts a system notification for mActionDetail when enable_notify is true in preferences.
     * Sound "ON", in any case, selects the sounding channel and the default notification sound;
     * anything else selects the silent channel. The parsed notifyId serves as both the
     * notification id and the PendingIntent request code, so each id has its own intent and
     * removeLatestNotificationStack can cancel it. A non-numeric id is caught and logged; other
     * exceptions reach the caller.
     */
    private void showBackgroundNotify(Activity activity) {
        try {
            final boolean isEnableNotify = App.getAppContext().getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE).getBoolean("enable_notify", false);
            if (! isEnableNotify) return;

            final NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            NotificationChannel mChannel = null;
            if (!TextUtils.isEmpty(mActionDetail.getSound()) && "ON".equalsIgnoreCase(mActionDetail.getSound())) {
                mChannel = createNotificationChannel(false, App.getAppContext().getString(R.string.str_notification_channel_name), App.getAppContext().getString(R.string.str_notification_channel_id));
            } else {
                mChannel = createNotificationChannel(true, App.getAppContext().getString(R.string.str_notification_channel_name_without_sound), App.getAppContext().getString(R.string.str_notification_channel_id_without_sound));
            }

            // Re-creating an existing channel id does not change its sound setting, so each
            // channel keeps the sound it was first created with.
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getAppContext(), mChannel.getId());
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setCategory(Notification.CATEGORY_ALARM);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // 0 means no icon was set yet, so the default launcher drawable is used.
            if (notifyIcon == 0) {
                notifyIcon = R.drawable.ic_launcher_sample;
            }
            builder.setSmallIcon(notifyIcon);
            builder.setContentTitle(mActionDetail.getDisplayTitle());
            builder.setContentText(mActionDetail.getDisplayText());
            builder.setAutoCancel(true);
            builder.setColor(Color.WHITE);
            if (!TextUtils.isEmpty(mActionDetail.getSound()) && "ON".equalsIgnoreCase(mActionDetail.getSound())) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                builder.setSound(null);
            }

            // From Android 12 the tap opens NotificationActivity directly, with FLAG_MUTABLE
            // because that version requires an explicit mutability flag. Older versions send a
            // broadcast to TGRReceiver with ACTION_BACKGROUND_NOTIFICATION instead; both put the
            // id in the tgr_notify extra.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                Intent intent = new Intent(App.getAppContext(), NotificationActivity.class);
                intent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
                PendingIntent dismissIntent = PendingIntent.getActivity(App.getAppContext(), Integer.parseInt(mActionDetail.getNotifyId()), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(dismissIntent);

                builder.setAutoCancel(true);
                notificationManager.notify(Integer.parseInt(mActionDetail.getNotifyId()), builder.build());
                TGRLog.i("Notification", "Notification support Android 12");
            } else {
                Intent intent = new Intent(App.getAppContext(), TGRReceiver.class);
                intent.setAction(ACTION_BACKGROUND_NOTIFICATION);
                intent.putExtra("tgr_notify", Integer.parseInt(mActionDetail.getNotifyId()));
                PendingIntent dismissIntent = PendingIntent.getBroadcast(App.getAppContext(), Integer.parseInt(mActionDetail.getNotifyId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(dismissIntent);

                builder.setAutoCancel(true);
                notificationManager.notify(Integer.parseInt(mActionDetail.getNotifyId()), builder.build());
                TGRLog.i("Notification", "Notification support below Android 12");
            }
        }
        catch (NumberFormatException e) {
            TGRLog.printStackTrace(e);
        }
    }

    /**
     * Builds a high-importance channel visible on the lock screen; isMuteSound clears its sound.
     * Returns null when construction throws.
     */
    private NotificationChannel createNotificationChannel(boolean isMuteSound, String notificationName, String notificationId) {
        NotificationChannel notificationChannel = null;
        try {
            notificationChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (isMuteSound) {
                notificationChannel.setSound(null, null);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return notificationChannel;

    }

    /**
     * Stores the entry in the m* fields and decides how to present it. An entry from a tapped
     * notification is removed from the stack and its action runs at once. Otherwise URLScheme,
     * LaunchBrowser, LaunchOtherAPP and LaunchMicroService entries get a NOTIFICATION log and the
     * dialog their window type names; other window types and other action types run the action
     * directly.
     */
    private void showDialogIfNeed(Activity activity, BeaconAreaEvent event, BeaconActionDetail detail, BeaconAction action, HashMap<String, Object> extendableParam, boolean isFromTGRNotification) {

        mEvent = event;
        mActionDetail = detail;
        mBeaconAction = action;
        mParams = extendableParam;

        if (isFromTGRNotification) {

            removeLatestNotificationStack();

            callDelegateMethodAndLogFiredEvent(activity, mEvent, mActionDetail, mBeaconAction, mParams, true);
        } else {
            if (detail.getActionType() == ActionType.URLScheme || detail.getActionType() == ActionType.LaunchBrowser || detail.getActionType() == ActionType.LaunchOtherAPP || detail.getActionType() == ActionType.LaunchMicroService) {

                closeTGRBanner();
                isShowingBanner = true;
                String execTime = "";

                // An entry whose tsActionExec is not on the same day as now, as judged by
                // Util.isSameDay, is removed and the next one shown, with no dialog, log or
                // notification.
                if (extendableParam != null && extendableParam.containsKey("tsActionExec")) {
                    execTime = (String)extendableParam.get("tsActionExec");

                    Date dateExe = TGRSystemInfo.parseTimestampWithMillisecond(execTime);
                    Date date = new Date();

                    if (!Util.isSameDay(dateExe, date)) {
                        TGRLog.i(TAG, String.format("前日以前のイベント beaconId:%d", event.getBeaconId()));
                        removeLatestNotificationStack();
                        showDialogFromNotificationStackIfExist(activity);

                        return;
                    }
                }

                // Each named window type logs NOTIFICATION first, split by beacon id like the
                // CLICK log in callDelegateMethodAndLogFiredEvent.
                if ("BannerStandard".equals(detail.getNotificationWindowType())) {
                    if (mEvent.getBeaconId() != 0) {
                        LogRepository.sendActionLog(mEvent, mActionDetail, mEvent.getBeaconId(), mBeaconAction.getBeacon().getFloorId(), mBeaconAction.getBeacon().getSiteId(), "NOTIFICATION", execTime);
                    } else {
                        sendGeofenceActionLogToTGRServer(mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "NOTIFICATION", execTime);
                    }
                    showStandardIOSAlertUI(activity);
                } else if ("BannerTop".equals(detail.getNotificationWindowType())) {
                    if (mEvent.getBeaconId() != 0) {
                        LogRepository.sendActionLog(mEvent, mActionDetail, mEvent.getBeaconId(),mBeaconAction.getBeacon().getFloorId(), mBeaconAction.getBeacon().getSiteId(),"NOTIFICATION", execTime);
                    } else {
                        sendGeofenceActionLogToTGRServer(mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "NOTIFICATION", execTime);
                    }
                    String fileURL = detail.getContentUrl();
                    // Image content is downloaded first; the early return leaves the background
                    // notification to GetContentImageTask.onPostExecute.
                    if (detail.getContenType().equals("Image")) {
                        new GetContentImageTask(activity,fileURL, "top").execute();
                        return;
                    } else if (detail.getContenType().equals("image_full_size_banner") || detail.getContenType().equals("image_small_size_banner"))
                    {
                        new GetContentImageTask(activity,fileURL, "top").execute();
                        return;
                    }  else {
                        showTGRDialogBanner(activity, "top", null);
                    }

                } else if ("BannerBottom".equals(detail.getNotificationWindowType())) {
                    if (mEvent.getBeaconId() != 0) {
                        LogRepository.sendActionLog(mEvent, mActionDetail, mEvent.getBeaconId(),mBeaconAction.getBeacon().getFloorId(), mBeaconAction.getBeacon().getSiteId(),"NOTIFICATION", execTime);
                    } else {
                        sendGeofenceActionLogToTGRServer(mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "NOTIFICATION", execTime);
                    }

                    String fileURL = detail.getContentUrl();
                    if (detail.getContenType().equals("Image")) {
                        new GetContentImageTask(activity,fileURL, "bottom").execute();
                        return;
                    } else if (detail.getContenType().equals("image_full_size_banner") || detail.getContenType().equals("image_small_size_banner"))
                    {
                        new GetContentImageTask(activity,fileURL, "bottom").execute();
                        return;
                    } else {
                        showTGRDialogBanner(activity, "bottom", null);
                    }
                } else if ("BannerMid".equals(detail.getNotificationWindowType())) {
                    if (mEvent.getBeaconId() != 0) {
                        LogRepository.sendActionLog(mEvent, mActionDetail, mEvent.getBeaconId(),mBeaconAction.getBeacon().getFloorId(), mBeaconAction.getBeacon().getSiteId(),"NOTIFICATION", execTime);
                    } else {
                        sendGeofenceActionLogToTGRServer(mBeaconAction, mActionDetail, TGRSystemInfo.getNowTimeSatmpWithMillisecondUTC(), "NOTIFICATION", execTime);
                    }

                    String fileURL = detail.getContentUrl();
                    if (detail.getContenType().equals("Image")) {
                        new GetContentImageTask(activity, fileURL,null).execute();
                        return;
                    } else if (detail.getContenType().equals("Movie")) {
                        // Movie does not return early, so the notification below is posted while
                        // the video is still downloading.
                        new GetVideoTask(activity, fileURL).execute();
                    } else if (detail.getContenType().equals("Map")) {
                        // Map content builds a static map from the site GPS; GetImageTask posts
                        // its notification only when the map loads.
                        String siteGps = action.getBeacon().getSiteGPS();
                        GetImageTask task = new GetImageTask(activity, siteGps);
                        task.execute();
                        return;
                    } else {
                        showTGRDialog(activity, null, null);
                    }
                } else {

                    // Window types other than the four named ones run the action immediately, then
                    // fall through to the notification check below.
                    callDelegateMethodAndLogFiredEvent(activity, event, detail, action, extendableParam, false);
                }

                // Reached by every case in this branch without an early return; posts the
                // notification when Util.isMe returns false.
                if (!Util.isMe(App.getAppContext())) {
                    showBackgroundNotify(activity);
                }
            } else {
                // Other action types close any banner and run the action without a dialog.
                closeTGRBanner();
                callDelegateMethodAndLogFiredEvent(activity, event, detail, action, extendableParam, false);
            }
        }
    }

    /**
     * Background thread started by scanBarcode when camera permission is missing. It
     * authenticates, and if permission is still missing and the auth response turns the camera
     * dialog "ON", shows the settings dialog with the server's title and text, or the built-in
     * strings when those are empty.
     */
    public class CameraConfigThread extends Thread {
        Activity mContext;

        public CameraConfigThread(Activity activity) {
            mContext = activity;
        }

        /**
         * synchronized makes the thread hold its own monitor, which wait() requires; wait releases
         * it and returns after THREAD_TIMEOUT (3000 ms) unless notified sooner.
         */
        @Override
        public synchronized void run() {
            super.run();

           try {
               if (mStarting) {
                   wait(THREAD_TIMEOUT);
               }

               AuthAppResponse authAppResponse = null;

               try {
                   authAppResponse = AuthRepository.auth();
               } catch (TGRException e) {
                   TGRLog.e(TAG, "Failed to refresh the access token.");
                   return ;
               } catch (IOException e) {
                   TGRLog.e(TAG, "Failed to refresh the access token.");
                   return ;
               }

               // Permission is checked again after the network call, so a grant made in the
               // meantime skips the dialog.
               if (! isCameraPermissionGranted()) {
                   if(!TextUtils.isEmpty(authAppResponse.getCameraNotAllowForAppDialogShow())
                           && "ON".equals(authAppResponse.getCameraNotAllowForAppDialogShow())) {
                       String title = TextUtils.isEmpty(authAppResponse.getCameraNotAllowForAppDialogTitle()) ?
                               App.getAppContext().getString(R.string.str_camera_enable_title) : authAppResponse.getCameraNotAllowForAppDialogTitle();

                       String message = TextUtils.isEmpty(authAppResponse.getCameraNotAllowForAppDialogText()) ?
                               App.getAppContext().getString(R.string.str_camera_enable_text) : authAppResponse.getCameraNotAllowForAppDialogText();

                       showCameraPermissionDialog(mContext, title, message);
                   }
               }

           } catch (Exception e) {
               TGRLog.printStackTrace(e);
           }

        }
    }

    /**
     * Host-app entry point to the WebView dialog. appConfig may hold wvWindow and wvHeader
     * objects, parsed with plain Gson into the same settings used for notifications; a parse
     * failure is logged and leaves the remaining part null, so its defaults apply. A null or empty
     * url throws NullPointerException before anything is shown.
     */
    public void showAppWebView(final Activity activity, String url, final boolean isShowedMenuBackButton, final boolean isShowedMenuCloseButton, JSONObject appConfig) throws NullPointerException {

        if(TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is empty");
        }

        GetActionDetailsAppResponse.WVHeader mWVHeader = null;
        GetActionDetailsAppResponse.WVWindow mWVWindow = null;

        if (appConfig != null) {

            try {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                JSONObject wvWindowObject = appConfig.optJSONObject("wvWindow");
                if (wvWindowObject != null) {
                    mWVWindow = gson.fromJson(wvWindowObject.toString(), GetActionDetailsAppResponse.WVWindow.class);
                }

                JSONObject wvHeaderObject = appConfig.optJSONObject("wvHeader");
                if (wvHeaderObject != null) {
                    mWVHeader = gson.fromJson(wvHeaderObject.toString(), GetActionDetailsAppResponse.WVHeader.class);
                }
            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }

        }

        // isApplication true keeps the notification stack untouched; the final false is only read
        // on the notification path.
        showTGRWebView(activity, url, true, isShowedMenuBackButton, isShowedMenuCloseButton, mWVWindow, mWVHeader, false);
    }
}
