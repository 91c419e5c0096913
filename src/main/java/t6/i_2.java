package t6;

import java.util.LinkedHashMap;
import java.util.Map;

/** okhttp's CipherSuite: d holds every suite made so far, by Java name. */
public final class i_2 {
    public static final Map<String, i_2> d = new LinkedHashMap<>();

    public final String javaName;

    public i_2(String javaName) {
        this.javaName = javaName;
    }

    @Override
    public String toString() {
        return javaName;
    }
}
