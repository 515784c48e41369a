// Stand-in for Firebase Cloud Messaging's RemoteMessage (push service, not served here): holds the
// data map of one push message; the host builds it with the public constructor.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
