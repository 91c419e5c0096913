/*
 * Binds a list of coupons to RecyclerView rows, filling each row with the coupon's label, image,
 * title, period and barcode plus the current user's own barcode. The list is set and grown from
 * outside through the public coupons field, and a null list means zero rows. onCreateViewHolder
 * looks up each child view once and attaches the click listeners; onBindViewHolder opens the
 * default Realm per bind to read the current user and closes it before returning.
 */
package app.coupon;

import app.model.UserAccount;

import action.BarcodeClickAction;

import api.ApiClient;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.click.ClickDispatcher;

import com.bumptech.glide.Glide;
import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Coupon;

import coupon.CouponViewHolder;

import runtime.Checks;
import util.DateUtils;
import util.Barcodes;

import io.realm.Realm;

import java.util.ArrayList;

public final class CouponAdapter extends RecyclerView.Adapter {
    /**
     * Null until a page of coupons is delivered; CouponConsumer creates it on first delivery and
     * appends later pages to it.
     */
    public ArrayList coupons;
    /**
     * Invoked by CallbackClickListener for taps on either barcode image.
     */
    public final Function0 onBarcodeClick;
    /**
     * Stored for the check button, whose listener is a ClickDispatcher handed this adapter and the
     * row's holder.
     */
    public final Function1 onCheckClick;

    public CouponAdapter(Context context, 
                        CouponCheckCallback onCheckClick, 
                        BarcodeClickAction onBarcodeClick) {
        super();
        this.coupons = null;
        Checks.checkParameter(context, "context");
        this.onCheckClick = onCheckClick;
        this.onBarcodeClick = onBarcodeClick;
    }

    @Override
    public int getItemCount() {
        ArrayList list = coupons;
        // A null list counts as empty, so no rows appear before the first load.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        CouponViewHolder holder = (CouponViewHolder) viewHolder;
        Checks.checkParameter(holder, "holder");
        ArrayList list = coupons;
        // Rows bound before any list exists, or holding a null entry, keep whatever the recycled
        // view last showed.
        if(list == null) {
            return;
        }

        Coupon coupon = (Coupon) list.get(position);
        if(coupon == null) {
            return;
        }

        // Each bind opens its own Realm reference, and both exits below close it, the early one
        // when currentUser returns null.
        Realm realm = Realm.getDefaultInstance();
        Checks.checkExpression(realm, "getDefaultInstance()");
        UserAccount userAccount = ApiClient.currentUser(realm);
        if(userAccount == null) {
            realm.close();
            return;
        }

        String restriction = coupon.restriction;
        // Restriction "1" and "2" each pick their own category label; any other value falls
        // through to the third label.
        String value = Checks.areEqual(restriction, "1") ? "\u30aa\u30f3\u30e9\u30a4\u30f3\u9650\u5b9a\u30af\u30fc\u30dd\u30f3" : Checks.areEqual(restriction, "2") ? "\u304a\u5e97\u3067\u4f7f\u3048\u308b\u30af\u30fc\u30dd\u30f3" : "\u5168\u5e97\u30fb\u30aa\u30f3\u30e9\u30a4\u30f3\u5171\u901a\u30af\u30fc\u30dd\u30f3";
        holder.categoryLabel.setText(value);

        ImageView imageView = holder.imageView;
        Glide.with(imageView.getContext()).load(coupon.imageUrl).into(imageView);

        holder.nameLabel.setText(coupon.title);

        // Start and end dates are each formatted with style 3 and joined by a single separator
        // character into one period line.
        String period = DateUtils.formatDate(coupon.startDate, null, 3) + "\u301c" + DateUtils.formatDate(coupon.endDate, null, 3);
        holder.periodLabel.setText(period);

        ImageView imageView1 = holder.couponBarcode;
        Glide.with(imageView1.getContext()).load(coupon.barcodeUrl).into(imageView1);

        holder.couponBarcodeNumber.setText(coupon.code);

        ImageView imageView2 = holder.barcode;
        // The user's galletorIdBcd goes through Barcodes.ean13 and the result is loaded by Glide,
        // while the raw value is shown as text below.
        Glide.with(imageView2.getContext()).load(Barcodes.ean13(userAccount.galletorIdBcd)).into(imageView2);

        String barcodeNumber = userAccount.galletorIdBcd;
        holder.barcodeNumber.setText(barcodeNumber);
        // Closed only after the last read of userAccount, which was fetched through this Realm
        // instance.
        realm.close();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Checks.checkParameter(parent, "parent");

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false);
        Checks.checkExpression(view, "view");

        View findViewById = view.findViewById(R.id.category_label);
        Checks.checkExpression(findViewById, "view.findViewById(R.id.category_label)");
        TextView category_label = (TextView) findViewById;

        View findViewById1 = view.findViewById(R.id.image_view);
        Checks.checkExpression(findViewById1, "view.findViewById(R.id.image_view)");
        ImageView image_view = (ImageView) findViewById1;

        View findViewById2 = view.findViewById(R.id.name_label);
        Checks.checkExpression(findViewById2, "view.findViewById(R.id.name_label)");
        TextView name_label = (TextView) findViewById2;

        View findViewById3 = view.findViewById(R.id.period_label);
        Checks.checkExpression(findViewById3, "view.findViewById(R.id.period_label)");
        TextView period_label = (TextView) findViewById3;

        View findViewById4 = view.findViewById(R.id.check_button);
        Checks.checkExpression(findViewById4, "view.findViewById(R.id.check_button)");
        Button check_button = (Button) findViewById4;

        View findViewById5 = view.findViewById(R.id.coupon_barcode);
        Checks.checkExpression(findViewById5, "view.findViewById(R.id.coupon_barcode)");
        ImageView coupon_barcode = (ImageView) findViewById5;

        View findViewById6 = view.findViewById(R.id.coupon_barcode_number);
        Checks.checkExpression(findViewById6, "view.findViewById(R.id.coupon_barcode_number)");
        TextView coupon_barcode_number = (TextView) findViewById6;

        View findViewById7 = view.findViewById(R.id.barcode);
        Checks.checkExpression(findViewById7, "view.findViewById(R.id.barcode)");
        ImageView barcode = (ImageView) findViewById7;

        View findViewById8 = view.findViewById(R.id.barcode_number);
        Checks.checkExpression(findViewById8, "view.findViewById(R.id.barcode_number)");
        TextView barcode_number = (TextView) findViewById8;

        CouponViewHolder viewHolder = new CouponViewHolder(view,
                category_label, 
                image_view, 
                name_label, 
                period_label, 
                check_button, 
                coupon_barcode, 
                coupon_barcode_number, 
                barcode, 
                barcode_number
                );

        // Listeners are set once per holder, not per bind, so they capture no position or coupon;
        // kind 0 marks the coupon's barcode and kind 1 the user's.
        viewHolder.checkButton.setOnClickListener(new ClickDispatcher(3, CouponAdapter.this, viewHolder));
        viewHolder.couponBarcode.setOnClickListener(new CallbackClickListener(CouponAdapter.this, 0));
        viewHolder.barcode.setOnClickListener(new CallbackClickListener(CouponAdapter.this, 1));

        return viewHolder;
    }
}
