/*
 * Lists the brands with their display labels and, when the class loads, fills labelIndex with a
 * label-to-constant lookup whose iteration follows declaration order.
 */
package app.model;

import java.util.LinkedHashMap;

import util.Maps;

public enum Brand {
    KUTSUSHITAYA("靴下屋"), GALLETOR("Galletor"), GALLETOR_MEN("Galletor MEN"),
    GALLETOR_SPORTS("GALLETOR SPORTS"), GALLETOR_LEG_LABO("GALLETOR LEG LABO"),
    GALLETOR_LUXE("Galletor LUXE"), GALLETOR_ECOLLECTION("Galletor e Collection"),
    MIGHTY_SOXER("Mighty Soxer"), MAISON_PECA("maison peca");

    public static final LinkedHashMap<String, Brand> labelIndex;
    public final String label;

    Brand(String label) {
        this.label = label;
    }

    static {
        Brand[] brands = values();
        int capacity = Maps.mapCapacity(brands.length);
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap<String, Brand> map = new LinkedHashMap<>(initialCapacity);
        for (Brand brand : brands) {
            // Keys are case-sensitive, so "Galletor" finds GALLETOR but "GALLETOR" finds nothing;
            // a repeated label would replace the earlier entry.
            map.put(brand.label, brand);
        }
        labelIndex = map;
    }
}
