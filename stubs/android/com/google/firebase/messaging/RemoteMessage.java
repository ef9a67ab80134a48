/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase SDK), which cannot be had here:
 * one push, whose data payload is the String extras of the Intent that delivered it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String)
                data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
