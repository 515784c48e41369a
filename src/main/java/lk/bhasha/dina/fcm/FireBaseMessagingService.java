/*
 * Receives Firebase push messages and, when the data carries a push id and notifications are not
 * switched off, hands the whole data map to NotificationBuilder with the app's small icon. The
 * push id from the latest message is kept in a field. sendNotification builds a notification
 * locally instead: it resolves the target activity named in the data, attaches push extras,
 * downloads the thumbnail and posts the result under a seconds-based id.
 */
package lk.bhasha.dina.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import lk.bhasha.dina.R;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.configs.Constants;
import lk.bhasha.dina.util.SendPushMessageStats;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.util.NotificationBuilder;

public class FireBaseMessagingService extends FirebaseMessagingService {

    /**
     * Set by onMessageReceived and read by sendNotification, so it always reflects the most recent
     * message that had an id.
     */
    private String pushId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a push_id entry are dropped with no notification.
        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey(Constants.PUSH_MSG_ID)) {
            Map<String,String> map = remoteMessage.getData();
            pushId = map.get(Constants.PUSH_MSG_ID);
            // Reads a default shared preference that counts as true when it has never been set.
            if(isNotificationsEnabled()){
                NotificationBuilder builder = new NotificationBuilder(getApplicationContext(),remoteMessage.getData());
                builder.setIcon(R.drawable.small_icon);
                builder.build();
            }
        }

    }

    private void sendNotification(Map<String,String> data) {

        Intent intent;

        if (data.containsKey(Constants.PUSH_MSG_ACTIVITY)) {
            String activity = data.get(Constants.PUSH_MSG_ACTIVITY);
            try {
                intent = new Intent(this, Class.forName(activity));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                intent = new Intent(this, MainActivity.class);
            }

        } else {
            intent = new Intent(this, MainActivity.class);
        }

        intent.putExtra(Constants.KEY_PUSH_MSG, Constants.YES);
        intent.putExtra(Constants.PUSH_MSG_ID, pushId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int notificationId = getRandomId();


        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Notification notification = SettUtil.createNotification(this,
                getBitmapFromURL(data.get(Constants.PUSH_MSG_THUMB)),data.get(Constants.PUSH_MSG_TITLE),
                data.get(Constants.PUSH_MSG_BODY),pendingIntent);

        if(notification!=null) {

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    public Bitmap getBitmapFromURL(String strURL) {
        try {
            // A malformed address raises MalformedURLException, which is an IOException, so it
            // also ends in a null result.
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendPushMsgStatsToServer(String pushId) {
        SendPushMessageStats sm = new SendPushMessageStats(this,"v");
        sm.execute(pushId);
    }

    private int getRandomId(){
        // Milliseconds are divided down to seconds and then reduced modulo Integer.MAX_VALUE to
        // fit an int; 1,600,000,000,000 ms gives 1,600,000,000, which is already below
        // 2,147,483,647. Two notifications in the same second share an id, so the later one
        // replaces the earlier.
        return (int)(new Date().getTime() /1000L % Integer.MAX_VALUE);
    }

    private boolean isNotificationsEnabled(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference key comes from a string resource, so it must match the key used by the
        // settings screen.
        return prefs.getBoolean(getApplicationContext().getString(R.string.is_notifications_enabled),true);
    }
}
