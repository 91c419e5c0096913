/*
 * Turns an API event into a list of Coupon objects, one per entry of the event body's coupon array
 * and in array order. A single shared stateless INSTANCE serves as the RxJava mapping function.
 */
package app.coupon;

import com.bumptech.glide.d_2;
import com.galletor.tabioapp.model.Coupon;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.Event;

import runtime.Checks;

public final class CouponListParser implements Function {
    public static final CouponListParser INSTANCE;

    static {
        INSTANCE = new CouponListParser();
    }

    @Override
    public Object apply(Object obj) throws JSONException {
        Event event = (Event) obj;
        Checks.checkParameter(event, "it");
        ArrayList list = new ArrayList();
        JSONArray array = d_2.V(event.body, "coupon");
        // A null array gives an empty list rather than an error; an array of three entries gives
        // three Coupons, the first built from entry 0.
        if(array != null) {
            int length = array.length();
            for(int i = 0; i < length; ++i) {
                // getJSONObject throws JSONException when an entry is not an object, and that
                // propagates out of apply.
                JSONObject obj2 = array.getJSONObject(i);
                Checks.checkExpression(obj2, "obj");
                Integer couponId = d_2.S(obj2, "coupon_id");
                // coupon_id and each string field from title to end_date are required: a null
                // result fails its check and the whole list is lost.
                Checks.checkNotNull(couponId);
                int intValue = couponId.intValue();

                String title = d_2.p0(obj2, "title");
                Checks.checkNotNull(title);
                String image = d_2.p0(obj2, "coupon_image");
                Checks.checkNotNull(image);
                String barcode = d_2.p0(obj2, "barcode");
                Checks.checkNotNull(barcode);
                String code = d_2.p0(obj2, "coupon_code");
                Checks.checkNotNull(code);
                String restriction = d_2.p0(obj2, "restriction");
                Checks.checkNotNull(restriction);
                String startDate = d_2.p0(obj2, "start_date");
                Checks.checkNotNull(startDate);
                String endDate = d_2.p0(obj2, "end_date");
                Checks.checkNotNull(endDate);
                String stores = d_2.p0(obj2, "stores");
                // stores and annotation are optional and may stay null in the Coupon.
                String annotation = d_2.p0(obj2, "annotation");

                list.add(new Coupon(intValue, 
                        title, 
                        image, 
                        barcode, 
                        code, 
                        restriction, 
                        startDate, 
                        endDate, 
                        stores, 
                        annotation));
            }
        }

        return list;
    }
}
