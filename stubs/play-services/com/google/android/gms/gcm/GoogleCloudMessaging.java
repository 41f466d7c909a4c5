// Stand-in for Google Play services (GCM), which cannot be had here: only what the app calls.
// There is no push service, so register makes the token itself; pushes reach the app as
// com.google.android.c2dm.intent.RECEIVE broadcasts whose extras carry the message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** A new token naming this app and its senders, in place of the one the push service hands out. */
    public String register(String... senderIds) throws IOException {
        StringBuilder senders = new StringBuilder();
        for (String id : senderIds) {
            senders.append(senders.length() > 0 ? "," : "").append(id);
        }
        return context.getPackageName() + ":" + senders + ":" + UUID.randomUUID();
    }

    /** The push's "message_type" extra; a push without one is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
