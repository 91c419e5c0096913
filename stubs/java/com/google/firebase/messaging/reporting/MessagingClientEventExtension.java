// Stand-in for Firebase Messaging's MessagingClientEventExtension (not served): an event's encoded bytes.
package com.google.firebase.messaging.reporting;

public final class MessagingClientEventExtension {
    private final byte[] bytes;

    public MessagingClientEventExtension(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
