/*
 * Three gender values, each with a Japanese display label, plus byLabel, a label-to-value map that
 * is built once when the enum class loads.
 */
package app.auth;

import java.util.LinkedHashMap;

import util.Maps;

public enum Gender {
    WOMAN("女性"),
    MAN("男性"),
    OTHER("未設定");

    public static final LinkedHashMap byLabel;
    public final String label;

    static {
        Gender[] genders = values();
        int capacity = Maps.mapCapacity(genders.length);
        // Starts the map at a capacity of at least 16, whatever mapCapacity returns.
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap map = new LinkedHashMap<>(initialCapacity);
        for (Gender gender : genders) {
            map.put(gender.label, gender);
        }
        byLabel = map;
    }

    Gender(String label) {
        this.label = label;
    }
}
