/*
 * Shows a coupon's store list and annotation in a full-screen alert dialog with a transparent
 * window and a close button. onCreate applies the dialog style and reads the Coupon parcelable
 * from the arguments under key coupon, and onCreateDialog then builds the view from that coupon,
 * so onCreate must run first.
 */
package app.coupon;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.core.os.BundleCompat;

import com.google.android.material.datepicker.d_2;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Coupon;

import runtime.Checks;

public final class CouponDialogFragment extends DialogFragment {

    public Coupon coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it sits in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Object parcelable = BundleCompat.getParcelable(bundle, "coupon", Coupon.class);
            // An arguments bundle without a coupon entry fails here instead of leaving a null
            // coupon.
            Checks.checkNotNull(parcelable);
            this.coupon = (Coupon) parcelable;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        // A null parent is used because the AlertDialog builder becomes the view's container.
        View dialogView = inflater.inflate(R.layout.coupon_dialog, null);

        TextView storesLabelView = dialogView.findViewById(R.id.stores_label);
        // coupon stays null when no arguments were supplied, so this fragment must always be
        // created with a "coupon" argument.
        storesLabelView.setText(coupon.stores);
        TextView noteLabelView = dialogView.findViewById(R.id.note_label);
        noteLabelView.setText(coupon.annotation);

        ImageButton closeButton = dialogView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new d_2(this, 3));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        // requestFeature has to run before the dialog installs its content, which AlertDialog does
        // when first shown, so it follows create directly.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        Window window1 = dialog.getWindow();
        if (window1 != null) {
            window1.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            // A transparent window leaves only the inflated layout's own background visible.
            window2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

}
