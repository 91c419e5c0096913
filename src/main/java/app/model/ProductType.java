/*
 * Lists eleven product categories, TYPE00 to TYPE10, with display labels, and at class load fills
 * labelIndex so a label can be turned back into its constant.
 */
package app.model;

import java.util.LinkedHashMap;

import util.Maps;

public enum ProductType {
    TYPE00("その他"),
    TYPE01("ソックス"),
    TYPE02("カバーソックス"),
    TYPE03("パーツソックス"),
    TYPE04("タイツ"),
    TYPE05("レギンス"),
    TYPE06("ストッキング"),
    TYPE07("レッグウォーマー・セパレートレギンス"),
    TYPE08("スーツ"),
    TYPE09("スポーツ"),
    TYPE10("健康(LABO)");

    public static final LinkedHashMap<String, ProductType> labelIndex;
    public final String label;

    ProductType(String label) {
        this.label = label;
    }

    static {
        ProductType[] productTypes = values();
        int capacity = Maps.mapCapacity(productTypes.length);
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap<String, ProductType> map = new LinkedHashMap<>(initialCapacity);
        for (ProductType productType : productTypes) {
            // Lookup needs the exact label text, punctuation included; a repeated label would
            // replace the earlier entry.
            map.put(productType.label, productType);
        }
        labelIndex = map;
    }
}
