package w6;

/** okhttp's concurrent Task: a named unit of work; runOnce() runs it and returns the delay until its next run, -1 for none. */
public abstract class Task {
    /**
     * Both fields are final, so a task's name and cancelability never change after construction.
     */
    public final String name;
    public final boolean cancelable;

    public Task(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    public abstract long runOnce();
}
