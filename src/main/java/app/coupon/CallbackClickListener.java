/*
 * Forwards a click on either barcode image in a coupon row to the adapter's no-argument barcode
 * callback, with kind fixed when the listener is built.
 */
package app.coupon;

import android.view.View;

import runtime.Checks;

public final class CallbackClickListener implements View.OnClickListener {
    public final int kind;
    public final CouponAdapter adapter;

    public CallbackClickListener(CouponAdapter adapter, int kind) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View it) {
        // Both barcode images trigger the same callback
        switch (kind) {
            case 0:
                // Fails fast if the listener was built without an adapter, before the callback
                // field is read.
                Checks.checkParameter(adapter, "this$0");
                adapter.onBarcodeClick.invoke();
                return;
            default:
                Checks.checkParameter(adapter, "this$0");
                adapter.onBarcodeClick.invoke();
                return;
        }
    }
}
