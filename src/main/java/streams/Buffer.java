package streams;

/** okio's Buffer: size bytes held in a circle of segments starting at head. */
public class Buffer {
    public Segment head;
    public long size;

    /** Returns the tail segment, adding one when the tail lacks room for minimumCapacity bytes. */
    public Segment writableSegment(int minimumCapacity) {
        if (head == null) {
            Segment segment = SegmentPool.take();
            head = segment;
            segment.prev = segment;
            segment.next = segment;
            return segment;
        }
        Segment tail = head.prev;
        if (tail.limit + minimumCapacity > Segment.SIZE) {
            Segment segment = SegmentPool.take();
            segment.prev = tail;
            segment.next = tail.next;
            tail.next.prev = segment;
            tail.next = segment;
            tail = segment;
        }
        return tail;
    }
}
