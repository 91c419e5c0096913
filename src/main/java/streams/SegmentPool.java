/*
 * Keeps a shared free list of segments, linked through next: take pops its head or makes a new
 * segment when the list is empty, and recycle pushes one back.
 */
package streams;

/** okio's SegmentPool: keeps up to 64 KiB of unused segments for reuse. */
public final class SegmentPool {
    static final int MAX_SIZE = 64 * 1024;
    static Segment next;
    static int byteCount;

    public static synchronized Segment take() {
        Segment segment = next;
        if (segment == null) {
            return new Segment();
        }
        next = segment.next;
        segment.next = null;
        byteCount -= Segment.SIZE;
        return segment;
    }

    public static synchronized void recycle(Segment segment) {
        // At the 64 KiB cap, which is eight segments, a further one is dropped.
        if (byteCount + Segment.SIZE > MAX_SIZE) {
            return;
        }
        segment.pos = 0;
        segment.limit = 0;
        segment.prev = null;
        segment.next = next;
        next = segment;
        byteCount += Segment.SIZE;
    }
}
