/*
 * Shows the tapped coupon in a CouponDialogFragment. The coupon goes into the dialog's arguments
 * under "coupon", and the dialog is shown through the activity's support fragment manager with the
 * tag "coupon".
 */
package app.coupon;

import android.os.Bundle;

import com.galletor.tabioapp.coupon.CouponsActivity;
import com.galletor.tabioapp.model.Coupon;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A coupon row's check button: shows the coupon's stores and notes in CouponDialogFragment.
 */
public final class CouponCheckCallback implements Function1<Object, Unit> {
    public final CouponsActivity activity;

    public CouponCheckCallback(CouponsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object coupon) {
        Bundle arguments = new Bundle();
        // The cast throws ClassCastException unless the row passes a Coupon; arguments outlive the
        // dialog's recreation.
        arguments.putParcelable("coupon", (Coupon) coupon);
        CouponDialogFragment dialog = new CouponDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "coupon");
        return Unit.INSTANCE;
    }
}
