/*
 * Turns a server Event body into list data for one of two fragments, chosen by kind. Kind 0 reads
 * the product array into Item objects for an ItemListFragment host and returns them as an
 * ArrayList. Any other kind reads stores for a StoresFragment host, saves the full store list on
 * the fragment, then returns an Object array in which each known prefecture is followed by its
 * stores. The host must be of the type its kind expects, or the cast fails.
 */
package app.items;

import api.Event;
import kotlin.collections.CollectionsKt;
import app.model.Prefecture;
import app.model.SortOrder;
import app.store.StoresFragment;
import app.ui.BaseFragment;
import app.util.AppUtils;

import com.bumptech.glide.d_2;
import com.galletor.tabioapp.model.Item;
import com.galletor.tabioapp.model.Store;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseMapper implements Function {

    // 0 maps products to items, any other value maps stores grouped by prefecture.
    public final int kind;

    public final BaseFragment host;

    public ResponseMapper(BaseFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * A JSONException from parsing leaves apply, and RxJava delivers it to the stream as an error
     * instead of a result.
     */
    @Override
public final Object apply(Object obj) throws JSONException {
        final int kind = this.kind;
        BaseFragment host = this.host;
        switch (kind) {
            case 0:
                {
                Event event = (Event) obj;
                AppUtils.checkNotNullParameter(event, "it");
                ArrayList map = new ArrayList<>();
                final JSONArray product = d_2.V(event.body, "product");
                // When the product lookup yields null, the result is an empty list rather than
                // null.
                if (product != null) {
                    final ItemListFragment itemListFragment = (ItemListFragment) host;
                    int length = product.length();
                    for (int i3 = 0; i3 < length; i3++) {
                        final JSONObject jSONObject3 = product.getJSONObject(i3);
                        AppUtils.checkNotNullExpressionValue(jSONObject3, "obj");
                        String number = d_2.p0(jSONObject3, "number");
                        AppUtils.checkNotNull(number);
                        String name = d_2.p0(jSONObject3, "name");
                        AppUtils.checkNotNull(name);
                        JSONObject pictures = d_2.W(jSONObject3, "list_pictures");
                        AppUtils.checkNotNull(pictures);
                        String imageUrl = d_2.p0(pictures, "list_picture_720");
                        // Only the image URL falls back to an empty string; the other required
                        // fields go through AppUtils.checkNotNull instead.
                        if (imageUrl == null) {
                            imageUrl = "";
                        }
                        Integer priceFromValue = d_2.S(jSONObject3, "price01_from_inctax");
                        AppUtils.checkNotNull(priceFromValue);
                        int priceFrom = priceFromValue;
                        Integer priceToValue = d_2.S(jSONObject3, "price01_to_inctax");
                        AppUtils.checkNotNull(priceToValue);
                        int priceTo = priceToValue;
                        Integer salePriceFromValue = d_2.S(jSONObject3, "ex_price_from_inctax");
                        AppUtils.checkNotNull(salePriceFromValue);
                        int salePriceFrom = salePriceFromValue;
                        Integer salePriceToValue = d_2.S(jSONObject3, "ex_price_to_inctax");
                        AppUtils.checkNotNull(salePriceToValue);
                        int salePriceTo = salePriceToValue;
                        // isNew is true only for a flag of exactly 1; a missing flag, 0 or any
                        // other number gives false. A missing sale flag likewise gives false.
                        Integer newFlag = d_2.S(jSONObject3, "new_flg");
                        boolean isNew;
                        if (newFlag != null) {
                            int newFlagValue = newFlag;
                            isNew = true;
                            if (newFlagValue != 1) {
                                isNew = false;
                            }
                        } else {
                            isNew = false;
                        }
                        Boolean sale = d_2.n(jSONObject3, "sale");
                        boolean isSale = sale != null ? sale.booleanValue() : false;
                        String function = d_2.p0(jSONObject3, "function");
                        final Item map2 = new Item(number, name, imageUrl, priceFrom, priceTo, salePriceFrom,
                                salePriceTo, isNew, isSale, function, null);
                        // type is read for each product and must be set before mapping; an unset
                        // type ends the mapping.
                        SortOrder listType = itemListFragment.type;
                        if (listType == null) {
                            AppUtils.throwUninitializedProperty("type");
                            throw null;
                        }
                        // Ranks follow response order, counted from 1 within this page: the third
                        // entry (i3 = 2) gets rank 3. ItemsConsumer sets hasMore false for ranked
                        // lists.
                        if (listType == SortOrder.RANKED) {
                            map2.rank = i3 + 1;
                        }
                        map.add(map2);
                    }
                }
                return map;
                }

            default:
                {
                Event event = (Event) obj;
                AppUtils.checkNotNullParameter(event, "it");
                ArrayList stores = new ArrayList<>();
                JSONObject json = event.body;
                JSONArray storeArray = d_2.V(json, "store");
                if (storeArray != null) {
                    int length = storeArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject storeJson = storeArray.getJSONObject(i);
                        AppUtils.checkNotNullExpressionValue(storeJson, "obj");
                        // Every store entry is kept, in response order, whatever its prefecture.
                        stores.add(new Store(storeJson));
                    }
                }
                ((StoresFragment) host).stores = CollectionsKt.toList(stores);
                // Each prefecture is followed by the stores located in it.
                ArrayList newItems = new ArrayList<>();
                ArrayList prefectures = new ArrayList<>();
                // Prefecture order comes from pref_ids, not from the stores: for ids 13 and 27 the
                // result is the Prefecture for 13, its stores, then the Prefecture for 27 and its
                // stores.
                JSONObject prefIds = d_2.W(json, "pref_ids");
                if (prefIds != null) {
                    JSONArray prefIdArray = d_2.V(prefIds, "pref_id");
                    if (prefIdArray != null) {
                        int length = prefIdArray.length();
                        for (int i = 0; i < length; i++) {
                            int prefId = prefIdArray.getInt(i);
                            // Ids missing from Prefecture.byId are skipped together with their
                            // stores, and a repeated id repeats its prefecture and stores.
                            Prefecture prefecture = (Prefecture) Prefecture.byId.get(prefId);
                            if (prefecture != null) {
                                prefectures.add(prefecture);
                                newItems.add(prefecture);
                                // All stores are scanned for each prefecture, so the cost is
                                // prefectures times stores; a store with a null prefectureId never
                                // appears in the result, though it stays in the fragment's stores
                                // list.
                                for (Store store : (ArrayList<Store>) stores) {
                                    Integer prefectureId = store.prefectureId;
                                    if (prefectureId == null || prefectureId.intValue() != prefecture.id) {
                                        continue;
                                    }
                                    newItems.add(store);
                                }
                            }
                        }
                    }
                }
                // The Object array mixes Prefecture and Store entries, so whatever reads it must
                // check each element's type.
                return newItems.toArray(new Object[0]);
                }
        }
    }
}
