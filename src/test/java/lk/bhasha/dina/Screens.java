package lk.bhasha.dina;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lk.bhasha.dina.activities.EventActivity;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.db.EventDataBase;
import lk.bhasha.dina.models.Event;
import lk.bhasha.dina.util.AppHandler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user does: open screens, pick dates and times, read what is shown.
 */
final class Screens {

    static final String TALL_SCREEN = "w360dp-h2000dp";

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits for work of background threads and of delayed tasks that ends on the main thread; the
     * main looper's clock goes on as the real one does.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The main screen of a returning user, past the first start's language dialog.
     */
    static MainActivity openMain() {
        AppHandler.saveFirstTimeLoadStatus(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static Event storeEvent(String date, String name) {
        Event event = new Event();
        event.setDate(date);
        event.setName(name);
        event.setStartTime("10:00");
        event.setEndTime("11:00");
        event.setLocation("Kandy");
        event.setRemindTime("0");
        new EventDataBase(RuntimeEnvironment.getApplication()).insertEvent(event);
        event.setId(String.valueOf(EventActivity.evId));
        return event;
    }

    static void pickTime(Activity activity, int viewId, int hour, int minute) {
        activity.findViewById(viewId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickDate(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.et_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The texts shown on the screen under root, joined by "|".
     */
    static String texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(root)) {
            texts.add(view.getText().toString());
        }
        return String.join("|", texts);
    }

    /**
     * The first text view shown under root whose text is text.
     */
    static TextView find(View root, String text) {
        for (TextView view : shown(root)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + text + " in " + texts(root));
    }

    private static List<TextView> shown(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<TextView> views) {
        // The calendar keeps its neighbouring months beside the screen; only what lies on it counts.
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || shown.width() * 2 < view.getWidth()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
