package action;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A tap on a barcode: the window goes to full brightness so that a till's scanner reads it.
 */
public final class BarcodeClickAction implements Function0<Unit> {
    public final Activity activity;

    public BarcodeClickAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 1.0f is full brightness; it holds for this window only, not the system setting.
        attributes.screenBrightness = 1.0f;
        // Changing the attributes does nothing until they are set back on the window.
        window.setAttributes(attributes);
        return Unit.INSTANCE;
    }
}
