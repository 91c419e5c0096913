/*
 * Pairs three brands with two-digit string codes; its static block fills a code-keyed map in
 * declaration order, with room for at least 16 entries.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

import util.Maps;

public enum BrandCode {
    KUTSUSHITAYA("01"),
    GALLETOR("02"),
    GALLETOR_MEN("03");

    public final String code;

    BrandCode(String code) {
        this.code = code;
    }

    static {
        // The index by code is built but not kept.
        BrandCode[] values = values();
        int capacity = Maps.mapCapacity(values.length);
        int initialCapacity = capacity < 16 ? 16 : capacity;
        Map<String, BrandCode> codeIndex = new LinkedHashMap<>(initialCapacity);
        for (BrandCode brandCode : values) {
            // Codes are strings, so "01" and "1" are different keys.
            codeIndex.put(brandCode.code, brandCode);
        }

    }
}
