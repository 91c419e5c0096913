package t6;

/** okhttp's Headers: names and values in order; b(i) is the name at i, f(i) the value. */
public final class v_2 {
    final String[] namesAndValues;

    v_2(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    public String b(int index) {
        return namesAndValues[index * 2];
    }

    public String f(int index) {
        return namesAndValues[index * 2 + 1];
    }
}
