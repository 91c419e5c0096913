package w6;

/** okhttp's concurrent Task: a named unit of work; a() runs it and returns the delay until its next run, -1 for none. */
public abstract class a {
    public final String name;
    public final boolean cancelable;

    public a(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    public abstract long a();
}
