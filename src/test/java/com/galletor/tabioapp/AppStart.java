/*
 * Starts a local shop API server and beacon server, passes their URLs to the app through system
 * properties, and launches MainActivity; if the launcher started another Activity, that one is
 * built and shown instead. After about two seconds of idling the main looper, it prints each
 * visible non-empty text on screen and draws the window's decor view into a PNG under the
 * project's target directory. The finally block stops both servers whether or not a step fails.
 */
package com.galletor.tabioapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import shopserver.ShopApiServer;
import stubs.beaconserver.BeaconServer;

/**
 * The app's start (README): starts the stand-in shop API and beacon servers, launches the launcher Activity
 * under Robolectric, prints the texts on screen and writes target/start.png. Run only by name
 * (mvn test -Dtest=AppStart), not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        File data = ShopApiServer.findDataDir();
        // The project directory sits three levels above the shop data directory, and the PNG path
        // is built from it.
        File projectDir = data.getParentFile().getParentFile().getParentFile();
        ShopApiServer server = new ShopApiServer(data);
        System.setProperty("shop.api.url", server.start());
        System.out.println("Shop API stand-in: " + server.url());
        BeaconServer beaconServer = new BeaconServer(BeaconServer.findDataDir()).start(0);
        System.setProperty("tgr.server.url", beaconServer.url());
        System.out.println("Beacon server stand-in: " + beaconServer.url());
        try {
            Activity activity = Robolectric.setupActivity(MainActivity.class);
            // The launcher hands a new install on to the tutorial: the screen shown is the one it starts.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // next is null when the launcher stays on screen, and the launcher itself is then the
            // screen captured.
            if (next != null) {
                // The recorded Intent is not launched by Robolectric, so its named class is loaded
                // and built with that Intent.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            // 40 rounds of idling plus a 50 ms sleep give background requests about 2 seconds to
            // post their results.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(projectDir, "target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            server.stop();
            beaconServer.stop();
        }
    }

    /**
     * Walks the view tree depth-first and prints each TextView that has text, in tree order; a
     * view that is not VISIBLE is skipped along with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
