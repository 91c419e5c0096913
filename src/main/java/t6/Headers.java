package t6;

/** okhttp's Headers: names and values in order; name(i) is the name at i, value(i) the value. */
public final class Headers {
    final String[] namesAndValues;

    Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        // Two array entries per header; an odd last entry is not counted.
        return namesAndValues.length / 2;
    }

    public String name(int index) {
        // index runs from 0 to size() - 1.
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }
}
