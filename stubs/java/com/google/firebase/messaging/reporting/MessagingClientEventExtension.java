// Stand-in for Firebase Messaging's event extension (Firebase is not served): an event in bytes.
package com.google.firebase.messaging.reporting;

import java.nio.charset.StandardCharsets;

public final class MessagingClientEventExtension {
    public final String event;

    public MessagingClientEventExtension(String event) {
        this.event = event;
    }

    public byte[] toByteArray() {
        return event.getBytes(StandardCharsets.UTF_8);
    }
}
