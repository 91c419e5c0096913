/*
 * Lists six regions with integer codes; getLabel picks each display label by the constant's
 * position, and the static block fills a code-keyed map.
 */
package app.model;

import kotlin.NoWhenBranchMatchedException;

import java.util.LinkedHashMap;
import java.util.Map;

import util.Maps;

public enum Region {
    HOKKAIDO(1),
    KANTO(2),
    TOKAI(3),
    KANSAI(4),
    CHUGOKU(5),
    KYUSHU(6);

    public final int code;

    Region(int i) {
        this.code = i;
    }

    public final String getLabel() {
        // Ordinal equals code minus one as declared, for example KANTO is ordinal 1 and code 2;
        // reordering constants changes their labels, and a constant added without a case throws.
        switch(this.ordinal()) {
            case 0:
                return "北海道・東北";
            case 1:
                return "関東";
            case 2:
                return "東海・北陸・甲信越";
            case 3:
                return "関西";
            case 4:
                return "中国・四国";
            case 5:
                return "九州・沖縄";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    static {
        // The index by code is built but not kept.
        Region[] regions = values();
        int capacity = Maps.mapCapacity(regions.length);
        int initialCapacity = capacity < 16 ? 16 : capacity;
        Map<Integer, Region> codeIndex = new LinkedHashMap<>(initialCapacity);
        for (Region item : regions) {
            codeIndex.put(item.code, item);
        }
    }
}
