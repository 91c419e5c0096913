package t6;

import java.util.ArrayList;

/** okhttp's Headers.Builder: addLenient adds a header as it came (value trimmed), build makes the Headers. */
public final class HeadersBuilder {
    final ArrayList<String> namesAndValues = new ArrayList<>();

    public HeadersBuilder addLenient(String name, String value) {
        namesAndValues.add(name);
        // Only the value is trimmed and the name is kept as given. Repeated names stay, in order.
        namesAndValues.add(value.trim());
        return this;
    }

    public Headers build() {
        return new Headers(namesAndValues.toArray(new String[0]));
    }
}
