/*
 * Drives EventActivity through Robolectric: opening it from a tapped day on MainActivity, saving
 * through the menu, and rejecting bad input with toasts. It also covers editing an existing event
 * through "key_edit_event" and scheduling reminder alarms. Results go back to MainActivity with
 * receiveResult. Rows are read from EventDataBase, alarms from the shadow AlarmManager, and
 * notifications from the shadow NotificationManager after an alarm fires. Expected alarm times are
 * built with at() and compared to the minute by assertAtMinute.
 */
package lk.bhasha.dina;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import lk.bhasha.dina.activities.EventActivity;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.db.EventDataBase;
import lk.bhasha.dina.models.Event;
import lk.bhasha.dina.util.AppHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /**
     * Events dated in the next year keep every reminder time checked here after the current
     * moment.
     */
    private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every alarm the activity schedules, so tests can read trigger times and fire them.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    @Config(qualifiers = Screens.TALL_SCREEN)
    public void anEventAddedForATappedDayIsSavedAndShownOnTheMainScreen() {
        // English labels let the calendar's day cell be found by its text "15".
        AppHandler.setLocale(app, "en");
        MainActivity main = Screens.openMain();
        // The false flag moves the calendar to March without animation; idling afterwards lets the
        // month's day views be drawn.
        main.getCalendarView().setCurrentDate(CalendarDay.from(NEXT_YEAR, Calendar.MARCH, 1), false);
        Screens.idle();
        Screens.find(main.getCalendarView(), "15").performClick();
        // The tapped day should start EventActivity for a result with the day as "yyyy-MM-dd",
        // here NEXT_YEAR-03-15.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NEXT_YEAR + "-03-15", request.intent.getStringExtra("extra_event_date"));

        // Building the activity from the very intent main sent stands for the system starting it.
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_event_tiltle)).setText("Dentist");
        ((EditText) screen.findViewById(R.id.et_location)).setText("Colombo");
        Screens.pickTime(screen, R.id.tv_select_start_time, 10, 30);
        Screens.pickTime(screen, R.id.tv_select_end_time, 11, 15);
        ((Switch) screen.findViewById(R.id.switch_reminder)).setChecked(false);
        shadowOf(screen).clickMenuItem(R.id.save_event);

        assertEquals(app.getString(R.string.event_inserted), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Cursor row = new EventDataBase(app).getAllEvents();
        assertTrue(row.moveToFirst());
        // Columns 1 to 6 of the single row are joined, so date, title, start, end, location and
        // the trailing 0 with the reminder off are all checked at once.
        assertEquals(NEXT_YEAR + "-03-15|Dentist|10:30|11:15|Colombo|0", String.join("|", row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getString(5), row.getString(6)));
        assertEquals(1, row.getCount());
        row.close();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Delivers EventActivity's result to main as the system would, so the main list picks up
        // the new event.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screens.idle();
        assertTrue(Screens.texts(main.findViewById(R.id.recycler_view_activity_main)).contains("Dentist"));
        assertEquals(1, main.getHashMapEvent().size());
    }

    @Test
    public void anEventWithoutTitleOrDateOrEndingBeforeItStartsIsNotSaved() {
        // The date extra fills the date field, so the empty-date case needs that field cleared by
        // hand.
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("extra_event_date", NEXT_YEAR + "-03-15")).setup().get();
        shadowOf(screen).clickMenuItem(R.id.save_event);
        assertEquals(app.getString(R.string.error_empty_event_name), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_event_tiltle)).setText("Dentist");
        ((EditText) screen.findViewById(R.id.et_date)).setText("");
        shadowOf(screen).clickMenuItem(R.id.save_event);
        assertEquals(app.getString(R.string.error_empty_event_date), ShadowToast.getTextOfLatestToast());

        // The date is set again so only the time order is left to fail.
        Screens.pickDate(screen, NEXT_YEAR, Calendar.MARCH, 15);
        Screens.pickTime(screen, R.id.tv_select_start_time, 10, 30);
        Screens.pickTime(screen, R.id.tv_select_end_time, 10, 15);
        // Without the reset an earlier toast could still be read as the latest one.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.save_event);
        assertEquals(app.getString(R.string.error_end_time_before_start_time), ShadowToast.getTextOfLatestToast());

        // No rejected save may reach the database or close the screen.
        assertEquals(0, new EventDataBase(app).numberOfRows());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aReminderAlarmNotifiesItsOwnEventOnWhateverDayItFires() throws Exception {
        // The event's day of month is tomorrow's: a day's lead makes the alarm fire on another day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Next year's date with tomorrow's month and day. If today is 5 June, the event is
        // NEXT_YEAR-06-06 and a one-day lead puts the alarm on NEXT_YEAR-06-05, a different day
        // from the event's own.
        String date = String.format("%d-%02d-%02d", NEXT_YEAR, tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        EventActivity screen = saveWithReminder(new Intent().putExtra("extra_event_date", date), "Pay bills", "1 - day");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // In a fresh database the first saved event gets id "1", which the alarm's intent carries.
        assertEquals("1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));

        alarms.fireAlarm(alarm);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted after the broadcast returns, so the check waits until one
        // exists.
        Screens.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("dina_channel", notification.getChannelId());
        assertEquals("Pay bills", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the event's date followed by its start and end times.
        assertEquals(date + " 10:00 - 11:00", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(screen.isFinishing());

        // A second alarm, of another event, reaches the same receiver and notifies its own event.
        notifications.cancelAll();
        // A second event, with a 30-minute lead and a different day, shows that the receiver
        // notifies the event named by the alarm's id rather than a fixed one.
        saveWithReminder(new Intent().putExtra("extra_event_date", NEXT_YEAR + "-04-02"), "Bus to Jaffna", "30 - min");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Screens.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("Bus to Jaffna", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void remindersInAnotherMonthOrADayAheadAndOfEditedEventsStandRight() {
        // A one-hour lead before 10:00 on 20 January gives 09:00 on the same day.
        saveWithReminder(new Intent().putExtra("extra_event_date", NEXT_YEAR + "-01-20"), "Exam", "1 - hour");
        assertAtMinute(at(NEXT_YEAR, Calendar.JANUARY, 20, 9, 0), alarms.getNextScheduledAlarm().triggerAtTime);

        // A one-day lead before 10:00 on 1 March crosses back into February.
        saveWithReminder(new Intent().putExtra("extra_event_date", NEXT_YEAR + "-03-01"), "Trip", "1 - day");
        assertAtMinute(at(NEXT_YEAR, Calendar.FEBRUARY, 28, 10, 0), alarms.getNextScheduledAlarm().triggerAtTime);

        // Stands for the Exam row saved first, with id "1" and its old 60-minute lead, so the edit
        // must reschedule that event's alarm.
        Event exam = new Event();
        exam.setId("1");
        exam.setDate(NEXT_YEAR + "-01-20");
        exam.setName("Exam");
        exam.setStartTime("10:00");
        exam.setEndTime("11:00");
        exam.setRemindTime("60");
        // Choosing "1 - week" moves the alarm from 20 January 10:00 to 13 January 10:00.
        saveWithReminder(new Intent().putExtra("key_edit_event", (Parcelable) exam), "Exam", "1 - week");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertAtMinute(at(NEXT_YEAR, Calendar.JANUARY, 13, 10, 0), alarm.triggerAtTime);
        // The request code equals the event id, so the edited alarm takes the place of the first
        // Exam alarm.
        assertEquals(1, shadowOf(alarm.operation).getRequestCode());
        assertEquals("1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void anEditIsCheckedByTheTimesItShowsAndKeepsItsReminderLead() {
        // The end time is moved to 13:00, before the shown start of 14:00, so the save must be
        // refused.
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, edit("Kite festival", "14:00", "15:00", "0")).setup().get();
        Screens.pickTime(screen, R.id.tv_select_end_time, 13, 0);
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.save_event);
        assertEquals(app.getString(R.string.error_end_time_before_start_time), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // A stored lead of "120" minutes must preselect "2 - hour" in the spinner.
        screen = Robolectric.buildActivity(EventActivity.class, edit("Night bus to Ella", "20:00", "21:00", "120")).setup().get();
        assertEquals("2 - hour", ((Spinner) screen.findViewById(R.id.spinner_time)).getSelectedItem());
        // Only the start changes, so the saved event keeps its 120-minute lead and the alarm is
        // 20:30 less two hours, 18:30 on 20 January.
        Screens.pickTime(screen, R.id.tv_select_start_time, 20, 30);
        shadowOf(screen).clickMenuItem(R.id.save_event);
        // The edited event comes back in the result intent under "event".
        Event saved = shadowOf(screen).getResultIntent().getParcelableExtra("event");
        assertEquals("20:30|21:00|120", String.join("|", saved.getStartTime(), saved.getEndTome(), saved.getRemindTime()));
        assertAtMinute(at(NEXT_YEAR, Calendar.JANUARY, 20, 18, 30), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Builds an edit intent for event "5" on 20 January next year, carried as a Parcelable under
     * "key_edit_event".
     */
    private static Intent edit(String name, String start, String end, String remindTime) {
        Event event = new Event();
        event.setId("5");
        event.setDate(NEXT_YEAR + "-01-20");
        event.setName(name);
        event.setStartTime(start);
        event.setEndTime(end);
        event.setRemindTime(remindTime);
        return new Intent().putExtra("key_edit_event", (Parcelable) event);
    }

    /**
     * Fills title and times 10:00 to 11:00, picks the lead by its label in R.array.time_arrays,
     * and saves. The save outcome is left for the caller to check.
     */
    private EventActivity saveWithReminder(Intent intent, String name, String lead) {
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_event_tiltle)).setText(name);
        Screens.pickTime(screen, R.id.tv_select_start_time, 10, 0);
        Screens.pickTime(screen, R.id.tv_select_end_time, 11, 0);
        Spinner spinner = screen.findViewById(R.id.spinner_time);
        List<String> leads = List.of(app.getResources().getStringArray(R.array.time_arrays));
        spinner.setSelection(leads.indexOf(lead));
        // The reminder switch must start on, or no alarm would be scheduled for the chosen lead.
        assertTrue(((Switch) screen.findViewById(R.id.switch_reminder)).isChecked());
        shadowOf(screen).clickMenuItem(R.id.save_event);
        return screen;
    }

    /**
     * clear() zeroes seconds and milliseconds, so the expected time is exactly on the minute.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    /**
     * The alarm keeps the seconds of the moment it was set.
     */
    private static void assertAtMinute(Calendar expected, long triggerAtTime) {
        // The trigger may run up to 59,999 ms past the expected minute, never before it.
        long late = triggerAtTime - expected.getTimeInMillis();
        assertTrue("off by " + late + " ms", late >= 0 && late < 60000);
    }
}
