package t6;

import java.util.ArrayList;

/** okhttp's Headers.Builder: b adds a header as it came (value trimmed), c builds the Headers. */
public final class u_2 {
    final ArrayList<String> namesAndValues = new ArrayList<>();

    public u_2 b(String name, String value) {
        namesAndValues.add(name);
        namesAndValues.add(value.trim());
        return this;
    }

    public v_2 c() {
        return new v_2(namesAndValues.toArray(new String[0]));
    }
}
