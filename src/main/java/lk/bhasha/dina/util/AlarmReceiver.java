/*
 * Turns an alarm broadcast into a notification for one stored event. onReceive keeps the context
 * and intent in fields and starts the Notify task, whose background step calls getEventHasTheDay.
 * That method loads every event row through getDataFromDb and keeps the rows whose id equals the
 * intent's "id" extra. It then builds a notification that opens MainActivity with the chosen event
 * as a parcelable extra, and Notify posts it with a fixed id.
 */
package lk.bhasha.dina.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

import lk.bhasha.dina.R;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.db.EventDataBase;
import lk.bhasha.dina.models.BaseHoliday;
import lk.bhasha.dina.models.Event;

/**
 * On each alarm it builds at most one notification, for the stored event whose id the alarm
 * carries, on whatever day the lead time makes it fire.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by all receiver instances and reassigned on every broadcast.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Filled by getDataFromDb, which appends without clearing, so a second call on one instance
     * would add every row again.
     */
    private ArrayList<BaseHoliday> allEventList = new ArrayList<>();
    private ArrayList<BaseHoliday> eventList = new ArrayList<>();
    /**
     * Fixed at 1, so each posted notification replaces any earlier one from this receiver that is
     * still showing.
     */
    int notificationId = 1;

    Intent alarmIntent;
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.alarmIntent = intent;

        Log.d(AlarmReceiver.class.getSimpleName(), "Alarm On Receive");

        // The manager and the intent must be stored before the task starts, because the background
        // step reads both fields.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new Notify().execute();
    }

    /*get events from data base*/
    public void getDataFromDb() {
        EventDataBase db = new EventDataBase(context);
        Cursor c = db.getAllEvents();
        Event event;
        while (c.moveToNext()) {
            event = new Event();
            // Columns are read by name, and each value is kept as a string.
            event.setId(c.getString(c.getColumnIndex("_id")));
            event.setDate(c.getString(c.getColumnIndex("date")));
            event.setName(c.getString(c.getColumnIndex("name")));
            event.setStartTime(c.getString(c.getColumnIndex("start_time")));
            event.setEndTime(c.getString(c.getColumnIndex("end_time")));
            event.setLocation(c.getString(c.getColumnIndex("location")));

            allEventList.add(event);
        }
        c.close();

    }

    private class Notify extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread; nothing is posted when no event matches.
            Notification notification = getEventHasTheDay();
            if (notification != null)
                mNotificationManager.notify(notificationId, notification);

            return null;
        }
    }

    private Notification getEventHasTheDay() {
        Notification notification = null;
        getDataFromDb();

        // Events whose id is the alarm's "id" extra are kept. If none has been kept, no
        // notification is built.
        Bundle b = alarmIntent.getExtras();
        // A missing extras bundle gives a null id, which matches no event, so no notification is
        // built.
        String eventId = b != null ? b.getString("id") : null;

        for (int i = 0; i < allEventList.size(); i++) {
            Event event = (Event) allEventList.get(i);
            if (event.getId().equals(eventId)) {
                eventList.add(event);
            }
        }
        Event event;
        if (eventList.size() != 0) {
            // The alarm's "id" extra picks which kept event is shown: the last match, the newest
            // row. If it matches none, a blank Event is used.
            event = new Event();
            for (int i = 0; i < eventList.size(); i++) {
                Event eventFromList = (Event) eventList.get(i);
                if (eventId != null && eventId.equals(eventFromList.getId())) {
                    event = eventFromList;
                }
            }

            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("event", event);
            intent.putExtras(bundle);
            // Request code 0 and the same target make every notification share one PendingIntent;
            // FLAG_UPDATE_CURRENT puts this event into its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            NotificationCompat.Builder builder;

            // The content text joins date, a space, start time, " - " and end time: date D, start
            // S and end E give "D S - E".
            builder = new NotificationCompat.Builder(context, "dina_channel").setAutoCancel(true).setLargeIcon(largeIcon).setContentIntent(pendingIntent).setContentTitle(event.getName())
                    .setContentText(event.getDate() + ' ' + event.getStartTime() + " - " + event.getEndTome());
            // Only on API 21 and 22 does the transparent small icon get a primary-colour tint;
            // other levels use the plain icon.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                builder.setSmallIcon(R.drawable.small_icon_transprerent);
                builder.setColor(context.getResources().getColor(R.color.color_primary));
            } else {
                builder.setSmallIcon(R.drawable.small_icon);
            }

            notification = builder.build();
            return notification;
        }
        return notification;
    }
}
