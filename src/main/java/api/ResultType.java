/*
 * Maps an answer's numeric "result" to FAILURE (0) or SUCCESS (1); byValue.get gives null for any
 * other number.
 */
package api;

import java.util.HashMap;
import java.util.Map;

/**
 * The "result" value of an API answer.
 */
public enum ResultType {
    FAILURE(0),
    SUCCESS(1);

    public static final Map<Integer, ResultType> byValue = new HashMap<>();

    static {
        for (ResultType type : values()) {
            byValue.put(type.value, type);
        }
    }

    public final int value;

    ResultType(int value) {
        this.value = value;
    }
}
