package t6;

import java.util.LinkedHashMap;
import java.util.Map;

/** okhttp's CipherSuite: INSTANCES holds every suite made so far, by Java name. */
public final class CipherSuite {
    /**
     * Insertion-ordered and not synchronized. The constructor never adds to it.
     */
    public static final Map<String, CipherSuite> INSTANCES = new LinkedHashMap<>();

    public final String javaName;

    public CipherSuite(String javaName) {
        this.javaName = javaName;
    }

    @Override
    public String toString() {
        return javaName;
    }
}
