package io.tangerine.beaconreceiver.android.sdk.application;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.response.GetActionDetailsAppResponse;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAction;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconActionDetail;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconAreaEvent;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceApi;
import io.tangerine.beaconreceiver.android.sdk.service.BeaconReceiverServiceListener;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;
import java.util.HashMap;

public class BeaconReceiverController implements BeaconReceiverServiceListener {

    //Web View for URL
    private WebView myWebView;
    private boolean isShowingBanner, isWebViewFinished;
    Dialog tgrWebViewDialog;

    private Context mContext;
    private HashMap<String, Object> mParams;
    private BeaconReceiverServiceApi mApi;
    private BeaconReceiverListener mBeaconReceiverApplicationListener;
    private BeaconAreaEvent mEvent;
    private BeaconAction mBeaconAction;
    private BeaconActionDetail mActionDetail;

    public class AndroidBarcodeJSBridge {
        Context mContext;

        public AndroidBarcodeJSBridge(Context context) {
            mContext = context;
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
        public void getNearbyBeacons(){
            String jsonStringOfNearbyBeacons = BeaconReceiverController.this.getNearbyBeacons();
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myWebView.evaluateJavascript("javascript: nearbyBeaconsFromSDK(" + jsonStringOfNearbyBeacons + ")", null);
                }
            });
        }

    }

    private void showTGRWebView(final String url, final boolean isFromApp, final boolean isBackButton, final boolean isCloseButton,
                                final GetActionDetailsAppResponse.WVWindow webviewWindow, final GetActionDetailsAppResponse.WVHeader webviewHeader, final boolean isFromNotification) {
        try {
            if (mContext == null) return;
            final String validUrl = validateUrl(url);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        closeTGRWebBanner();
                        isShowingBanner = true;
                        int wvWinTopY = 0;
                        tgrWebViewDialog = new Dialog(mContext);
                        tgrWebViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        tgrWebViewDialog.setContentView(R.layout.custom_dialog_tgr);

                        Window window = tgrWebViewDialog.getWindow();
                        if (null == window) return;

                        window.setDimAmount(0f);
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                        wlp.copyFrom(window.getAttributes());

                        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        Window win = ((Activity) mContext).getWindow();
                        Rect rect = new Rect();
                        win.getDecorView().getWindowVisibleDisplayFrame(rect);

                        wlp.width = size.x;
                        wlp.height = size.y - rect.top;  // Added height after subtracting the top status bar
                        window.setAttributes(wlp);

                        RelativeLayout headerView = tgrWebViewDialog.findViewById(R.id.header_view);
                        final ImageButton dialogButton = tgrWebViewDialog.findViewById(R.id.dialogButtonOK);
                        final TextView mTitleText = tgrWebViewDialog.findViewById(R.id.title_txt_view);
                        final ImageButton dialogBackButton = tgrWebViewDialog.findViewById(R.id.dialogButtonBack);
                        myWebView = tgrWebViewDialog.findViewById(R.id.tgr_webview);
                        LinearLayout rootView = tgrWebViewDialog.findViewById(R.id.root_view);
                        CardView contentCardView = tgrWebViewDialog.findViewById(R.id.content_card_view);

                        // Set header bar properties
                        if (webviewHeader != null) {
                            // Set header height
                            headerView.getLayoutParams().height = convertDpToPx(mContext, Math.max(webviewHeader.getWvHdrHeight(), 50));

                            // Set header background color
                            String bgColor = TextUtils.isEmpty(webviewHeader.getWvHdrBgColor()) ? "#FFFFFF" : webviewHeader.getWvHdrBgColor();
                            try {
                                headerView.setBackgroundColor(Color.parseColor(bgColor));
                            } catch (Exception e) {
                                // Default color
                                headerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                TGRLog.printStackTrace(e);
                            }

                            // Set header title
                            int urlMode = webviewHeader.getWvHdrUrlMode() > 0 ? webviewHeader.getWvHdrUrlMode() : 2;
                            String headerTitle = webviewHeader.getWvHdrTitle();

                            // Url mode 1 shows the URL itself, otherwise the configured title is shown
                            if (urlMode == 1 && !TextUtils.isEmpty(url)) {
                                mTitleText.setText(url);
                            } else if (!TextUtils.isEmpty(headerTitle)){
                                mTitleText.setText(headerTitle);
                            }

                            // Set header object color
                            String objectColor = TextUtils.isEmpty(webviewHeader.getWvHdrObjectColor()) ? "#000000" : webviewHeader.getWvHdrObjectColor();
                            try {
                                dialogButton.setColorFilter(Color.parseColor(objectColor));
                                mTitleText.setTextColor(Color.parseColor(objectColor));
                                dialogBackButton.setColorFilter(Color.parseColor(objectColor));
                            } catch (Exception e) {
                                // Default color
                                dialogButton.setColorFilter(Color.parseColor("#000000"));
                                mTitleText.setTextColor(Color.parseColor("#000000"));
                                dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                TGRLog.printStackTrace(e);
                            }

                            headerView.requestLayout();
                        }

                        if (webviewWindow != null) {
                            if (webviewWindow.getWvWinMode() > 0 && webviewWindow.getWvWinMode() == 2) {

                                // Set Background Mode
                                int bgMode = webviewWindow.getWvWinBgMode() > 0 ? webviewWindow.getWvWinBgMode() : 2;
                                String bgColor = TextUtils.isEmpty(webviewWindow.getWvWinBgColor()) ? "#000000" : webviewWindow.getWvWinBgColor();
                                try {
                                    rootView.setBackgroundColor(Color.parseColor(bgColor));
                                } catch (Exception e) {
                                    // Default color
                                    rootView.setBackgroundColor(Color.parseColor("#000000"));
                                    TGRLog.printStackTrace(e);
                                }

                                // Show transparent if Mode = 1, translucent if Mode = 2 and opaque otherwise
                                if (bgMode == 1) {
                                    rootView.getBackground().setAlpha(0);
                                } else if (bgMode == 2) {
                                    rootView.getBackground().setAlpha(127);
                                } else {
                                    rootView.getBackground().setAlpha(255);
                                }

                                // Set Window position
                                int contentTopMargin = convertDpToPx(mContext, webviewWindow.getWvWinTopY() <= 0 ? 50 : webviewWindow.getWvWinTopY());

                                int windowWidth = size.x;
                                LinearLayout.LayoutParams cardLayoutParams = (LinearLayout.LayoutParams) contentCardView.getLayoutParams();
                                if (webviewWindow.getWvWinWidth() > 0) {
                                    windowWidth = Math.round((webviewWindow.getWvWinWidth()/100.0f) * size.x);
                                    windowWidth = windowWidth > size.x? size.x: windowWidth;
                                }
                                int xPos = 0;
                                if(size.x != windowWidth) {
                                    xPos = Math.round((float)(size.x - windowWidth)/2);
                                }
                                // A top margin beyond the visible height falls back to no margin
                                if (contentTopMargin > (size.y - rect.top)) {
                                    contentTopMargin = 0;
                                }
                                wvWinTopY = contentTopMargin;
                                int contentHeight = (size.y - rect.top - contentTopMargin);
                                // Set window position and size
                                contentCardView.setX(xPos);
                                contentCardView.setY(contentTopMargin);
                                if(windowWidth > 0 && windowWidth <= size.x-xPos){
                                    cardLayoutParams.width = windowWidth;
                                } else {
                                    cardLayoutParams.width = size.x - xPos;
                                }
                                cardLayoutParams.height = contentHeight;
                            }

                            // Set Close action type values
                            if (webviewWindow.getWvWinCloseActionType() <= 0 || webviewWindow.getWvWinCloseActionType() > 1 ) {
                                rootView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogButton.performClick();
                                    }
                                });
                            }

                            contentCardView.requestLayout();
                        }

                        // Allow mixed content
                        myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        myWebView.setWebChromeClient(new WebChromeClient());
                        myWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                try {
                                    if (view.canGoBack()) {
                                        dialogBackButton.setImageAlpha(255);
                                        if (webviewHeader != null && !TextUtils.isEmpty(webviewHeader.getWvHdrObjectColor())) {
                                            dialogBackButton.setColorFilter(Color.parseColor(webviewHeader.getWvHdrObjectColor()));
                                        } else {
                                            dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                        }
                                    } else {
                                        dialogBackButton.setImageAlpha(127);
                                    }
                                } catch (Exception ex) {
                                    if (view.canGoBack()) {
                                        dialogBackButton.setImageAlpha(255);
                                        dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                    } else {
                                        dialogBackButton.setColorFilter(Color.parseColor("#000000"));
                                        dialogBackButton.setImageAlpha(127);
                                    }
                                    TGRLog.printStackTrace(ex);
                                }
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                if (!isFromApp) {
                                    removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                    showDialogFromNotificationStackIfExist();
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url.contains("openbrowser:///")) {
                                    url = url.replaceAll("openbrowser:///", "");
                                    Intent tgrIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    mContext.startActivity(tgrIntent);
                                    return true;
                                }
                                if (url.contains("tgr-scheme://")) {
                                    closeTGRWebBanner();
                                    url = url.replaceAll("tgr-scheme://", "");
                                    if (!isFromApp) {
                                        mBeaconReceiverApplicationListener.getURLSchemeinWebview(mEvent, mActionDetail, mBeaconAction, mParams, url);
                                        removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                        showDialogFromNotificationStackIfExist();
                                    } else {
                                        mBeaconReceiverApplicationListener.getURLSchemeinWebview(null, null, null, null, url);
                                    }
                                    return true;
                                }
                                Uri uri = Uri.parse(url);
                                if (!uri.getScheme().startsWith("http")) {
                                    try {
                                        Intent proxyIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        mContext.startActivity(proxyIntent);
                                    } catch (Exception e) {
                                        //if no activity can open the url
                                        e.getMessage();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                        WebSettings webSettings = myWebView.getSettings();
                        webSettings.setJavaScriptEnabled(true);

                        //JavaScript bridge for barcode scanning and beacon data
                        myWebView.addJavascriptInterface(new AndroidBarcodeJSBridge(mContext), "AndroidBarcodeJSBridge");

                        myWebView.loadUrl(validUrl);
                        // Check if need to close the webview via the close button
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeTGRWebBanner();
                                if (!isFromApp) {
                                    removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                    showDialogFromNotificationStackIfExist();
                                }
                            }
                        });

                        // Check if need to remove the back button
                        if (isFromApp) {
                            if (!isBackButton) {
                                dialogBackButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            String backButton = mActionDetail.getBackButton();
                            if (backButton != null && backButton.equals("false")) {
                                dialogBackButton.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Check if need to hide the header bar when the back and close are set to false
                        if (isFromApp) {
                            if (!isBackButton && !isCloseButton) {
                                headerView.setVisibility(View.GONE);
                            }
                        } else if (mActionDetail.getCloseButton().equals("false") && mActionDetail.getBackButton().equals("false")) {
                            headerView.setVisibility(View.GONE);
                        }

                        dialogBackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (myWebView.canGoBack()) {
                                    myWebView.goBack();
                                }
                            }
                        });

                        tgrWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!isWebViewFinished) {
                                    closeTGRWebBanner();
                                    if (!isFromApp) {
                                        removeNotificationFromStackForTypeNone(mActionDetail, isFromNotification);
                                        showDialogFromNotificationStackIfExist();
                                    }
                                }
                                isWebViewFinished = false;
                            }
                        });

                        tgrWebViewDialog.show();

                        webViewAnimation(rootView, contentCardView, size.y - rect.top, wvWinTopY);
                        rootView.setVisibility(View.VISIBLE);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void startForegroundService() {
        try {
            if (mApi != null) {
                if (!TGRReceiver.isScanEnabled(mContext)) return;
                mApi.startServiceAsForeground();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void stopForegroundService() {
        try {
            if (mApi != null) {
                if (!TGRReceiver.isScanEnabled(mContext)) return;
                mApi.stopServiceAsForeground();
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    private void startNewActivity(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // We found the activity now start the activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Bring user to the market or let them choose an app
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

}
