/*
 * Builds, once when the class loads, one Prefecture for each of the 47 labels, keyed in byId by
 * its one-based code.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A prefecture under its JIS X 0401 code (1 北海道 to 47 沖縄県), as the store data names it.
 */
public final class Prefecture {

    /**
     * Order matters: the label at index i gets code i + 1, so 東京都 at index 12 gets 13.
     */
    private static final String[] LABELS = {
            "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県",
            "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県",
            "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県",
            "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県",
            "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県",
            "徳島県", "香川県", "愛媛県", "高知県", "福岡県", "佐賀県", "長崎県",
            "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県"};

    /**
     * Iterates codes 1 to 47 in order; get with any other code gives null.
     */
    public static final Map<Integer, Prefecture> byId = new LinkedHashMap<>();

    static {
        for (int i = 0; i < LABELS.length; i++) {
            byId.put(i + 1, new Prefecture(i + 1, LABELS[i]));
        }
    }

    public final int id;
    public final String label;

    private Prefecture(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
