/*
 * Opens the popup of an event row on MainActivity and checks its three actions. Add new starts
 * EventActivity with request code 1 and closes the popup. Edit starts EventActivity with request
 * code 123 and updates the same database row, even after main is recreated. Delete removes the
 * row, the event's marks and list entry, and its reminder alarm. Each test stores two December
 * 2026 events and uses openPopup to reach the same popup.
 */
package lk.bhasha.dina;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import lk.bhasha.dina.activities.EventActivity;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.db.EventDataBase;
import lk.bhasha.dina.models.Event;
import lk.bhasha.dina.util.AlarmReceiver;
import lk.bhasha.dina.util.AppHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TALL_SCREEN)
public class PopupEventListAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private Event lunch;

    /**
     * Stores "Planning" on 2 December and "Team lunch" on 10 December, shows December 2026, taps
     * the lunch row, and returns the popup's view tree.
     */
    private View openPopup() {
        AppHandler.setLocale(app, "en");
        Screens.storeEvent("2026-12-02", "Planning");
        lunch = Screens.storeEvent("2026-12-10", "Team lunch");
        main = Screens.openMain();
        main.getCalendarView().setCurrentDate(CalendarDay.from(2026, Calendar.DECEMBER, 1), false);
        Screens.idle();
        ((View) Screens.find(main.findViewById(R.id.recycler_view_activity_main), " Team lunch").getParent()).performClick();
        Screens.idle();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup.getWindow().getDecorView();
    }

    @Test
    public void tappingAnEventRowShowsItsPopup() {
        View popup = openPopup();

        // Popup text in order: day, month, title, location, start, dash, end, and the two button
        // labels.
        assertEquals("10|December|Team lunch|Kandy|10:00|-|11:00|" + app.getString(R.string.popup_cancel) + "|" + app.getString(R.string.popup_add_new), Screens.texts(popup));
        popup.findViewById(R.id.tv_popup_add_new).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1, add.requestCode);
        // Starting the add screen must also dismiss the popup.
        assertFalse(main.getAlertDialog().isShowing());
    }

    @Test
    public void theEditIconUpdatesTheSameRow() {
        View popup = openPopup();

        popup.findViewById(R.id.icon_popup_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(123, edit.requestCode);
        // The main screen is recreated while the edit is open, as when the phone turns.
        Bundle state = new Bundle();
        // Saving state and building a new main from it shows that the edit result still reaches
        // the right row after recreation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, edit.intent).setup().get();
        EditText title = screen.findViewById(R.id.et_event_tiltle);
        assertEquals("Team lunch", title.getText().toString());
        title.setText("Team dinner");
        shadowOf(screen).clickMenuItem(R.id.save_event);
        // The result goes to the recreated main, not the one that started the edit.
        shadowOf(main).receiveResult(edit.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screens.idle();

        Cursor row = new EventDataBase(app).getEvent(Integer.parseInt(lunch.getId()));
        assertTrue(row.moveToFirst());
        assertEquals("Team dinner", row.getString(row.getColumnIndex(EventDataBase.KEY_NAME)));
        row.close();
        // Still two rows, so the edit replaced the row instead of adding one.
        assertEquals(2, new EventDataBase(app).numberOfRows());
        String list = Screens.texts(main.findViewById(R.id.recycler_view_activity_main));
        assertTrue(list, list.contains("Team dinner") && !list.contains("Team lunch"));
    }

    @Test
    public void theDeleteIconRemovesTheRowItsMarksAndItsAlarm() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        View popup = openPopup();
        // The alarm as EventActivity sets it: the event id is the request code.
        PendingIntent reminder = PendingIntent.getBroadcast(app, Integer.parseInt(lunch.getId()), new Intent(app, AlarmReceiver.class).putExtra("id", lunch.getId()), PendingIntent.FLAG_UPDATE_CURRENT);
        // One hour ahead keeps the alarm pending until the delete runs.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000, reminder);

        popup.findViewById(R.id.icon_popup_delete).performClick();
        Screens.idle();

        assertFalse(main.getAlertDialog().isShowing());
        // Only "Planning" is left, in the database, the list and the event list, and the lunch's
        // entry is gone from the event map.
        assertEquals(1, new EventDataBase(app).numberOfRows());
        String list = Screens.texts(main.findViewById(R.id.recycler_view_activity_main));
        assertTrue(list, list.contains("Planning") && !list.contains("Team lunch"));
        assertFalse(main.getHashMapEvent().containsKey(lunch.getId()));
        assertEquals(1, main.getAllEventList().size());
        // The delete must also cancel the lunch's pending reminder.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
