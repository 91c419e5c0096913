package streams;

import java.nio.charset.StandardCharsets;

/** okio's Buffer: size bytes held in a circle of segments starting at head. */
public class Buffer {
    public Segment head;
    /**
     * Must equal the sum of limit - pos over all segments; readByte relies on it.
     */
    public long size;

    /** Returns the tail segment, adding one when the tail lacks room for minimumCapacity bytes. */
    public Segment writableSegment(int minimumCapacity) {
        // An empty buffer gets one segment linked to itself, a circle of one.
        if (head == null) {
            Segment segment = SegmentPool.take();
            head = segment;
            segment.prev = segment;
            segment.next = segment;
            return segment;
        }
        Segment tail = head.prev;
        // Splices the new segment between the tail and head, so head.prev is again the tail.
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

    /** Appends the UTF-8 bytes of text. */
    public Buffer writeUtf8(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int offset = 0;
        while (offset < bytes.length) {
            // Each pass fills whatever room the tail has left: 10000 bytes into an empty buffer
            // copy 8192, then 1808.
            Segment tail = writableSegment(1);
            int count = Math.min(bytes.length - offset, Segment.SIZE - tail.limit);
            System.arraycopy(bytes, offset, tail.data, tail.limit, count);
            tail.limit += count;
            offset += count;
            size += count;
        }
        return this;
    }

    /** Removes and returns the first byte; the buffer must not be empty. */
    public byte readByte() {
        if (size == 0) {
            throw new IllegalStateException("size == 0");
        }
        Segment segment = head;
        byte b = segment.data[segment.pos++];
        size--;
        // A drained head segment goes back to the pool; head becomes null when it was the only
        // segment.
        if (segment.pos == segment.limit) {
            head = segment.pop();
            SegmentPool.recycle(segment);
        }
        return b;
    }
}
