/*
 * Names three customer categories with display labels and, at class load, publishes labelIndex,
 * mapping each label back to its constant in declaration order.
 */
package app.model;

import java.util.LinkedHashMap;

import util.Maps;

public enum Gender {
    MAN("メンズ"), WOMAN("レディース"), KIDS("キッズ・ベビー");

    public static final LinkedHashMap<String, Gender> labelIndex;
    public final String label;

    Gender(String label) {
        this.label = label;
    }

    static {
        Gender[] genders = values();
        int capacity = Maps.mapCapacity(genders.length);
        // Capacity is at least 16 whatever Maps.mapCapacity returns.
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap<String, Gender> map = new LinkedHashMap<>(initialCapacity);
        for (Gender gender : genders) {
            map.put(gender.label, gender);
        }
        labelIndex = map;
    }

}
