/*
 * Handles the inline reply typed into a notification: for an intent whose action is
 * "reply_action", it takes the reply text stored under "reply_message" in the RemoteInput results
 * and passes it, with the intent's "notification_push_id" extra, to AppHandler.sendNewMessage.
 */
package lk.bhasha.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import lk.bhasha.sdk.util.AppHandler;

/**
 * Receives the inline reply of a support notification and sends it to the support server.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("reply_action".equals(intent.getAction())) {
            // Null when the intent carries no RemoteInput results, so a reply action without typed
            // text sends nothing; a missing push id extra is sent as 0.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                CharSequence message = remoteInput.getCharSequence("reply_message");
                if (message != null) {
                    AppHandler.sendNewMessage(context, message.toString(),
                            intent.getIntExtra("notification_push_id", 0));
                }
            }
        }
    }
}
