package streams;

/** okio's Segment: a piece of a Buffer's bytes, readable in [pos, limit), linked in a circle. */
public final class Segment {
    public static final int SIZE = 8192;

    public final byte[] data = new byte[SIZE];
    public int pos;
    public int limit;
    public Segment next;
    public Segment prev;

    /** Unlinks this segment and returns the one after it, or null if it was the only one. */
    public Segment pop() {
        // A segment linked to itself is the only one, so the caller's head becomes null.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        // Cleared so that a recycled segment keeps no links into its old buffer.
        next = null;
        prev = null;
        return result;
    }
}
