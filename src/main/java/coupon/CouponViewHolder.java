/*
 * Keeps one coupon row's nine child views so an adapter can fill them without searching the row
 * again on each bind.
 */
package coupon;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of one R.layout.coupon_item row.
 */
public final class CouponViewHolder extends RecyclerView.ViewHolder {
    public final TextView categoryLabel;
    public final ImageView imageView;
    public final TextView nameLabel;
    public final TextView periodLabel;
    public final Button checkButton;
    public final ImageView couponBarcode;
    public final TextView couponBarcodeNumber;
    /**
     * barcode and barcodeNumber have the same types as couponBarcode and couponBarcodeNumber, so
     * swapping the two pairs in the constructor call still compiles.
     */
    public final ImageView barcode;
    public final TextView barcodeNumber;

    /**
     * super(view) makes view the itemView; the other views are stored as given, with no check that
     * they lie inside it.
     */
    public CouponViewHolder(View view, TextView categoryLabel, ImageView imageView, TextView nameLabel,
                            TextView periodLabel, Button checkButton, ImageView couponBarcode,
                            TextView couponBarcodeNumber, ImageView barcode, TextView barcodeNumber) {
        super(view);
        this.categoryLabel = categoryLabel;
        this.imageView = imageView;
        this.nameLabel = nameLabel;
        this.periodLabel = periodLabel;
        this.checkButton = checkButton;
        this.couponBarcode = couponBarcode;
        this.couponBarcodeNumber = couponBarcodeNumber;
        this.barcode = barcode;
        this.barcodeNumber = barcodeNumber;
    }
}
