/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), which no registry
 * here serves. A push message carrying a sender and a data map; it is built with the public
 * constructor and handed to FirebaseMessagingService.onMessageReceived. It never carries a
 * notification part (data messages only), so getNotification() is null.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /**
     * @param from the sender (may be null)
     * @param data the message's data keys and values, kept in the order given
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /** The notification part of a message; this stand-in's messages have none. */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
