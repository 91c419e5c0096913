/*
 * A floating in-store button view that starts hidden and is driven by broadcasts. While attached
 * to a window it listens for the package-prefixed IN_STORE_ACTION; its extras set whether the
 * button and its ripple show, the ripple color and the button image URL. A new URL is fetched on a
 * background AsyncTask, cropped to a circle and placed in the image view. A tap sends a
 * package-prefixed menu event broadcast, and the receiver is registered only between attach and
 * detach.
 */
package io.tangerine.beaconreceiver.android.sdk.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import io.tangerine.beaconreceiver.android.sdk.R;
import io.tangerine.beaconreceiver.android.sdk.utils.TGRLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InStoreMenu extends FrameLayout {

    static final String ACTION_IN_STORE_MENU_EVENT = "io.tangerine.beaconreceiver.android.sdk.IntToreMenuEvent";
    private ImageView mMenuImageView;
    private CardView mCardView;
    private int inStoreButtonSize;
    private RippleBackground mRippleBackground;
    private String inStoreButtonImage;


    public InStoreMenu(Context context) {
        super(context);
        init(context, null, 0);
    }

    public InStoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public InStoreMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, 0);

    }


    /**
     * Prefixes the app package name, so the sender in InStoreBeaconCacheManager and this view's
     * filter build the same string; for example, package a.b with ".sdk.IN_STORE_ACTION" gives
     * "a.b.sdk.IN_STORE_ACTION". With a null context the suffix is returned unchanged.
     */
    public static String getAction(Context context, String action) {
        try {
            if (context != null) {
                String packageName = context.getPackageName();
                action = packageName + action;
            }
        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
        return action;
    }


    /**
     * Exceptions during setup are logged and swallowed, so construction still completes.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        try {
            // Load attributes
            final TypedArray attributes = context.obtainStyledAttributes(
                    attrs, R.styleable.InStoreMenu);


            // The XML attribute wins; without it, the is_menu_size dimension resource sets the
            // button side in pixels. The TypedArray is recycled straight away because nothing else
            // is read from it.
            this.inStoreButtonSize = attributes.getDimensionPixelSize(
                    R.styleable.InStoreMenu_is_menu_size,
                    (int) getResources().getDimension(R.dimen.is_menu_size));
            attributes.recycle();

            // The view stays hidden until a broadcast with visibility true arrives. Clearing
            // children before inflating with this view as root leaves one copy of the layout,
            // attached directly here.
            setVisibility(GONE);
            removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_in_store_menu, this);

            mRippleBackground = (RippleBackground) view.findViewById(R.id.content);
            mMenuImageView = (ImageView) view.findViewById(R.id.in_store_menu_image);
            mCardView = (CardView) view.findViewById(R.id.card);
            // The click broadcast goes out through the view's own context.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(getAction(getContext(), ".sdk.ACTION_IN_STORE_MENU_EVENT"));
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        TGRLog.printStackTrace(e);
                    }
                }
            });
        } catch(Exception e){
            TGRLog.printStackTrace(e);
        }

    }

    private final BroadcastReceiver mInStoreButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;

                if (getAction(getContext(), ".sdk.IN_STORE_ACTION").equals(action)) {
                    boolean isInStoreButtonVisible = intent.getBooleanExtra("store_menu_visibility", false);
                    boolean isInStoreButtonRippleVisible = intent.getBooleanExtra("store_menu_ripple_visibility", false);

                    //Changes for button and ripple size
                    int additionalSize = (int) (inStoreButtonSize * 0.6f);
                    // The card side is 1.6 times the button size and the ripple radius is 0.2
                    // times it. For example, size 100 px gives 60 extra, truncated to int, so a
                    // 160 by 160 card and a radius of 20. This is reapplied on every broadcast.
                    RelativeLayout.LayoutParams cardViewParams = new RelativeLayout.LayoutParams(inStoreButtonSize + additionalSize, inStoreButtonSize + additionalSize);
                    mCardView.setLayoutParams(cardViewParams);
                    mRippleBackground.setRippleRadius(inStoreButtonSize * 0.2f);

                    if (isInStoreButtonVisible) {
                        String newInStoreButtonImage = intent.getStringExtra("InStoreButtonImage");
                        // Downloads only when the URL differs from the last one shown.
                        // inStoreButtonImage is set only after a successful download, so a failed
                        // URL is tried again on the next broadcast. A null URL fails inside the
                        // task and leaves the image as it was.
                        if (inStoreButtonImage == null || !inStoreButtonImage.equals(newInStoreButtonImage)) {
                            new GetStoreMenuImageTask(getContext(), newInStoreButtonImage, "in_store_menu_name").execute();
                        }
                    }

                    if (isInStoreButtonRippleVisible) {
                        String color = intent.getStringExtra("inStoreRadarColor");
                        // Color.parseColor throws on a missing or malformed color; the ripple then
                        // keeps its current color and the visibility updates still follow.
                        try {
                            mRippleBackground.setRippleColor(Color.parseColor(color));
                        } catch (Exception e) {
                            TGRLog.printStackTrace(e);
                        }
                    }

                    // Order matters: with the button off but the ripple on, setInStoreMenu hides
                    // the view and then setInStoreMenuRipple shows it again, so the ripple wins.
                    setInStoreMenu(isInStoreButtonVisible);
                    setInStoreMenuRipple(isInStoreButtonRippleVisible);

                }

            } catch (Exception e) {
                TGRLog.printStackTrace(e);
            }
        }
    };

    /**
     * Hiding the button also hides the ripple; showing it leaves the ripple to
     * setInStoreMenuRipple.
     */
    private void setInStoreMenu(boolean isInStoreButtonVisible) {
        if (isInStoreButtonVisible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            mRippleBackground.setVisibility(View.GONE);
        }
    }

    private void setInStoreMenuRipple(boolean isInStoreButtonRippleVisible) {
        if (isInStoreButtonRippleVisible) {
            setVisibility(VISIBLE);
            mRippleBackground.setVisibility(View.VISIBLE);
            // Each time the ripple is shown, its scale is reset to 4 and the animation is started
            // again.
            mRippleBackground.setRippleScale(4);
            mRippleBackground.startRippleAnimation();
        } else {
            mRippleBackground.setVisibility(View.GONE);
        }
    }


    /**
     * Called on the UI thread from onPostExecute. It sizes the image view to a square of the
     * configured button size, and FIT_XY stretches the bitmap to fill that square.
     */
    private void showInStoreMenu(Bitmap btnImg) {
        try {
            mMenuImageView.requestLayout();
            mMenuImageView.getLayoutParams().height = inStoreButtonSize;
            mMenuImageView.getLayoutParams().width = inStoreButtonSize;
            mMenuImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mMenuImageView.setImageBitmap(btnImg);

        } catch (Exception e) {
            TGRLog.printStackTrace(e);
        }
    }

    public class GetStoreMenuImageTask extends AsyncTask<Void, Void, Bitmap> {
        Context mContext;
        String menuImageUrl;
        String imageName;

        public GetStoreMenuImageTask(Context context, String imageUrl, String name) {
            this.mContext = context;
            this.menuImageUrl = imageUrl;
            this.imageName = name;
        }


        /**
         * Runs off the UI thread. Any failure, including a null or malformed URL or a stream that
         * does not decode, yields null, and the connection is disconnected in finally either way.
         */
        @Override
        public Bitmap doInBackground(Void... voids) {

            HttpURLConnection conn = null;
            try {
                URL imageUrl = new URL(menuImageUrl);
                conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap rawImage = BitmapFactory.decodeStream(is);
                is.close();
                // Creating the circular image
                return getCircularBitmap(rawImage);
            } catch (Exception e) {
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread, so updating inStoreButtonImage and the image view here stays on
         * the thread that owns the view.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                inStoreButtonImage = menuImageUrl;
                showInStoreMenu(bitmap);
            }
        }
    }

    /**
     * The side is the smaller dimension. The oval is drawn first, then SRC_IN keeps bitmap pixels
     * only where the oval was painted. On the longer axis the centering offset is negative: a 200
     * by 100 input gives side 100 drawn at x = -50, trimming 50 px from each side. The input is
     * recycled, so callers must not use it afterwards.
     */
    public Bitmap getCircularBitmap(Bitmap input) {
        int targetSize = Math.min(input.getWidth(), input.getHeight());
        Bitmap output = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, targetSize, targetSize);
        RectF rectF = new RectF(rect);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, (targetSize - input.getWidth()) / 2, (targetSize - input.getHeight()) / 2, paint);
        input.recycle();
        return output;
    }


    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver. Every
     * attach must be matched by the unregister in onDetachedFromWindow.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getAction(getContext(), ".sdk.IN_STORE_ACTION"));

        ContextCompat.registerReceiver(getContext(), mInStoreButtonReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Unregisters the same receiver instance from the same context it was registered with.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(this.mInStoreButtonReceiver);

    }

}
