/*
 * Lets the user create or edit an event and optionally schedule a reminder for it. onCreate fills
 * the fields from an Event passed as key_edit_event or from a date passed as extra_event_date, and
 * the pickers keep the start and end times in fields and labels. Saving checks the title, the date
 * and the time order, then builds a fresh Event. A new one is stored and takes its id from the
 * static evId, while an edited one keeps its id and loses its old alarm. With the reminder on and
 * the start still ahead, an AlarmReceiver broadcast is scheduled, and finshActivity returns the
 * Event.
 */
package lk.bhasha.dina.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lk.bhasha.dina.R;
import lk.bhasha.dina.db.EventDataBase;
import lk.bhasha.dina.models.Event;
import lk.bhasha.dina.util.AlarmReceiver;
import lk.bhasha.dina.util.AppHandler;

/**
 * Serves as the click listener for the background layout, the date field and both time labels, all
 * routed to onClick.
 */
public class EventActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    RelativeLayout relativeLayout;
    TextView tvSelectStartTime, tvSelectEndTime;
    /**
     * Request code for the WRITE_CALENDAR request in syncWithDefaultCalender;
     * onRequestPermissionsResult closes the screen if that permission is refused.
     */
    private static final int CALENDAR_REQUEST_PERMISSION = 42;
    /**
     * Static, so one value is shared across instances; this class only reads it, right after
     * persistEvent, to give the new event its id.
     */
    public static long evId;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 53;
    /**
     * The Event built by the last save that passed its checks; finshActivity hands it back to the
     * caller.
     */
    private Event event;
    private Spinner spinnerTime;
    /**
     * Non-null only when the intent carries key_edit_event; then isEditable is true,
     * editableEventId holds its id, and the spinner and switch start from its remind time.
     */
    private Event editableEvent;
    private String editableEventId;
    private boolean isEditable = false;
    private Switch swReminder;
    private EventDataBase dbHelper;
    /**
     * The yyyy-MM-dd text for the date field, taken from the edited event, the extra_event_date
     * extra or the date picker; it stays null when the intent has no extras.
     */
    String dateOfEvent;
    /**
     * The alarm moment is worked out on save and read by startAlarm. remindMonth is 1-based, as in
     * the date text.
     */
    int remindYear;
    int remindDate;
    int remindMonth;
    int remindHour;
    int remindMinute;
    EditText  etDate, etEventTitle, etLocation;
    /**
     * The 24-hour start and end times the screen shows: 08:00 and 09:00 at first, an edited event's
     * own times, then what the pickers set. The save-time end-before-start check reads them.
     */
    int hourSt = 8;
    int minSt = 0;
    int hourEd = 9;
    int mnEnd = 0;
    TextView tvStartTime, tvEndTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it.
        setEventActivityTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        toolbar = (Toolbar) findViewById(R.id.eventToolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        relativeLayout = (RelativeLayout) findViewById(R.id.activity_event);
        // A tap on the empty background reaches onClick, which hangs a keyboard-hiding touch
        // listener on it.
        relativeLayout.setOnClickListener(this);
        tvSelectStartTime = (TextView) findViewById(R.id.tv_select_start_time);
        tvSelectStartTime.setOnClickListener(this);
        tvSelectEndTime = (TextView) findViewById(R.id.tv_select_end_time);
        tvSelectEndTime.setOnClickListener(this);

        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);


        etDate = (EditText) findViewById(R.id.et_date);
        etDate.setOnClickListener(this);

        etEventTitle = (EditText) findViewById(R.id.et_event_tiltle);
        etEventTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etLocation = (EditText) findViewById(R.id.et_location);

        swReminder = (Switch) findViewById(R.id.switch_reminder);


        final Bundle extras = getIntent().getExtras();

        // An edited event wins over a date extra. With no extras the date field stays empty, and
        // the save-time empty-date check catches it.
        if (extras != null) {
            if (null != extras.getParcelable("key_edit_event")) {
                editableEvent = extras.getParcelable("key_edit_event");
                dateOfEvent = editableEvent.getDate();
                etEventTitle.setText(editableEvent.getName());
                etLocation.setText(editableEvent.getLocation());
                tvSelectStartTime.setText(editableEvent.getStartTime());
                tvSelectEndTime.setText(editableEvent.getEndTome());
                isEditable = true;
                editableEventId = editableEvent.getId();
                // Both times must be HH:mm, so "09:30" gives 9 and 30. Text with no colon throws
                // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException,
                // while the screen is being created.
                String[] start = editableEvent.getStartTime().split(":"), end = editableEvent.getEndTome().split(":");
                hourSt = Integer.parseInt(start[0]);
                minSt = Integer.parseInt(start[1]);
                hourEd = Integer.parseInt(end[0]);
                mnEnd = Integer.parseInt(end[1]);
            }else {
                dateOfEvent = extras.getString("extra_event_date");
            }
        }
        dbHelper = new EventDataBase(this);

        etDate.setText(dateOfEvent);
        // Both helpers read editableEvent, so they must run after the extras are handled.
        addListenerOnSpinnerItemSelection();
        setSwithchListener();

    }

    private void setEventActivityTheme() {
        // Theme value 1 selects the light theme; any other value selects the dark one.
        if (AppHandler.getThemeOfApp(this) == 1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppThemeDark);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes without setResult, so the caller gets RESULT_CANCELED and no event.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.save_event) {

            // Only the first failing check is shown: an empty title, then an empty date, then an
            // end before the start. Equal times pass. 10:30 to 10:15 fails on the minutes, and
            // 11:00 to 10:59 fails on the hours.
            if (TextUtils.isEmpty(etEventTitle.getText().toString())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_empty_event_name), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(etDate.getText().toString())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_empty_event_date), Toast.LENGTH_SHORT).show();

            } else if(hourEd<hourSt){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_end_time_before_start_time), Toast.LENGTH_SHORT).show();
            }else if(hourSt == hourEd && minSt>mnEnd){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_end_time_before_start_time), Toast.LENGTH_SHORT).show();
            }else {

                // A fresh Event is built from the screen in edit mode too; the edited event's id
                // is copied onto it further down.
                event = new Event();
                event.setDate(etDate.getText().toString());
                event.setName(etEventTitle.getText().toString());
                event.setStartTime(tvSelectStartTime.getText().toString());
                event.setEndTime(tvSelectEndTime.getText().toString());
                event.setLocation(etLocation.getText().toString());

                if (swReminder.isChecked()) {
                    // The lead time is a string of minutes: an entry with the tokens "2", any word
                    // and "hour" gives "120". It is stored on the event and subtracted from the
                    // start below.
                    String timeToReminnsa = remindMinutes(spinnerTime.getSelectedItem());

                    event.setRemindTime(timeToReminnsa);


                    // The date text is split as year-month-day, the order the date picker writes;
                    // any other text breaks the parseInt calls.
                    String[] dateSet = etDate.getText().toString().split("-");

                    //Set alarm date
                    // The alarm keeps the event's day and month; the hour and minute below take
                    // the whole lead off the start and may come out negative, which startAlarm's
                    // Calendar carries back into the days, months and years before.
                    remindDate = Integer.parseInt(dateSet[2]);
                    remindMonth = Integer.parseInt(dateSet[1]);

                    remindYear = Integer.parseInt(dateSet[0]);

                    String startTimeReminder = tvSelectStartTime.getText().toString();

                    // Start and lead are turned into minutes of the day before splitting. 09:30
                    // with a lead of 45 gives 570 − 45 = 525, so hour 8 and minute 45. A lead of
                    // 600 gives −30, so hour 0 and minute −30, because Java division and remainder
                    // round toward zero. A lead of 1440 gives −870, so hour −14 and minute −30,
                    // which is 09:30 the day before.
                    String[] startTimeValuesFinal = startTimeReminder.split(":");


                    //Set Alaram Hour
                    remindHour = (Integer.parseInt(startTimeValuesFinal[0]) * 60 + Integer.parseInt(startTimeValuesFinal[1]) - Integer.parseInt(timeToReminnsa)) / 60;
                    //Set Alaram Min
                    remindMinute = (Integer.parseInt(startTimeValuesFinal[0]) * 60 + Integer.parseInt(startTimeValuesFinal[1]) - Integer.parseInt(timeToReminnsa)) % 60;

                } else {
                    // The string "0" marks an event without a reminder; setSwithchListener reads
                    // it back to turn the switch off.
                    event.setRemindTime("0");
                }

                if (!isEditable) {
                    // The id is read from evId after the insert, whatever insertEvent returned.
                    persistEvent(event);
                    event.setId(String.valueOf(evId));
                } else {
                    if (editableEventId != null) {
                        // A PendingIntent matches on component and request code, and extras are
                        // not part of the match, so this bare intent finds the event's old alarm.
                        // The id must parse as an int.
                        Intent intent = new Intent(this, AlarmReceiver.class);
                        PendingIntent pedingintnet = PendingIntent.getBroadcast(this, Integer.parseInt(editableEventId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AppHandler.cancelAlarm(this, pedingintnet);

                        event.setId(editableEventId);
                    }

                }

                if (swReminder.isChecked()) {

                    // No alarm is set for an event whose start has passed, so an edited event's
                    // earlier alarm, cancelled above, is not replaced.
                    if (isEventForFuture()) {
                        Bundle bundle = new Bundle();
                        // The receiver gets the event id as the "id" extra.
                        bundle.putString("id", event.getId());
                        Intent intent = new Intent(this, AlarmReceiver.class);
                        intent.putExtras(bundle);
                        // The request code is the event id, so each event has its own alarm slot.
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing one. The id of a
                        // new or an edited event alike is numeric.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(event.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        startAlarm(pendingIntent);

                        // The channel is made once, after an alarm is first scheduled; later calls
                        // only read the preference flag.
                        createNotificationChannel();

                    }

                }


                // Reached only after every check passed, whether or not an alarm was set.
                finshActivity();
            }
        }

        // A failed check falls through here and leaves the screen open with the entered values.
        return super.onOptionsItemSelected(item);
    }

    private void createNotificationChannel() {
        // The isChannelCreated flag in dina_preferences stops a second creation; below API 26 the
        // flag is never set.
        SharedPreferences preferences = getSharedPreferences("dina_preferences", MODE_PRIVATE);


        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!preferences.getBoolean("isChannelCreated", false)) {


                CharSequence name = getString(R.string.notification_channel_name);
                String description = getString(R.string.notification_channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("dina_channel", name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isChannelCreated", true);
                editor.apply();


            }

        }
    }

    /**
     * The lead time of a spinner entry in minutes.
     */
    private static String remindMinutes(Object entry) {
        // A spinner entry needs at least three whitespace-separated tokens: an integer
        // count first and the unit "min", "hour", "day" or "week" third. Fewer tokens
        // throw ArrayIndexOutOfBoundsException. An unknown unit leaves the string
        // empty, and the save handler's parseInt then throws NumberFormatException.
        String[] remindTime = String.valueOf(entry).split("\\s+");

        String timeToReminnsa = "";

        switch (remindTime[2]) {
            case "min":
                timeToReminnsa = remindTime[0];
                break;
            case "hour":
                timeToReminnsa = String.valueOf(Integer.parseInt(remindTime[0]) * 60);
                break;
            case "day":
                // One day is 24 × 60 = 1440 minutes and one week is 7 × 1440 = 10080, so an entry
                // with the tokens "3", any word and "day" gives "4320".
                timeToReminnsa = String.valueOf(Integer.parseInt(remindTime[0]) * 1440);
                break;
            case "week":
                timeToReminnsa = String.valueOf(Integer.parseInt(remindTime[0]) * 10080);
                break;
        }
        return timeToReminnsa;
    }

    private boolean isEventForFuture() {
        // Joins the date field and the start label as yyyy-MM-dd HH:mm in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Starts at the current time, so a parse failure leaves it equal to or behind the later
        // now below, and the method returns false.
        Long eventDateTime = Calendar.getInstance().getTime().getTime();

        try {
            eventDateTime = sdf.parse(String.format("%s %s", etDate.getText().toString().trim(), tvSelectStartTime.getText().toString())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // A start at exactly the current millisecond counts as past.
        if (eventDateTime > Calendar.getInstance().getTime().getTime()) {
            return true;
        } else {
            return false;
        }

    }


    public void addListenerOnSpinnerItemSelection() {
        spinnerTime = (Spinner) findViewById(R.id.spinner_time);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_spinner);

        // setBackground exists only from API 16, so older devices keep the layout's own
        // background. Theme 1 takes the light shape and any other theme the dark one.
        if(AppHandler.getThemeOfApp(this)==1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.fill_round_rect_shape));
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.fill_round_rect_shape_dark));
            }
        }

        spinnerTime.setOnItemSelectedListener(new CustomOnItemSelectedListener());

        // Every entry of time_arrays must fit remindMinutes, since the loop below runs it on each
        // entry in edit mode.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.time_arrays));


        spinnerTime.setAdapter(adapter);
        // An edited event shows its own lead time.
        for (int i = 0; editableEvent != null && i < adapter.getCount(); i++) {
            // Entries are matched by their minute value against the stored string. The last match
            // wins, and with no match, as for a stored "0", the first entry stays selected.
            if (remindMinutes(adapter.getItem(i)).equals(editableEvent.getRemindTime())) {
                spinnerTime.setSelection(i);
            }
        }
    }


    private class CustomOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int pos,
                                   long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public void setSwithchListener() {


        if (editableEvent != null) {
            // The switch starts on for a new event and for an edited one unless its remind time is
            // exactly "0"; a null remind time also leaves it on.
            if (editableEvent.getRemindTime() != null && editableEvent.getRemindTime().equals("0")) {
                swReminder.setChecked(false);
            } else {
                swReminder.setChecked(true);
            }
        } else {
            swReminder.setChecked(true);
        }



        swReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        // The checks are separate ifs rather than else-ifs, so every click also reaches the
        // touch-listener step at the end. The date picker opens on today, not on the date already
        // in the field.
        if (view.getId() == R.id.et_date | view.getId() == R.id.icon_date) {

            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // The picker's month is 0-based, hence the + 1. Month 0 and day 5
                            // become "-01-05" after the year, the form that the save handler and
                            // isEventForFuture parse.
                            dateOfEvent = (String.valueOf(year) + "-"
                                    + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth));
                            EventActivity.this.etDate.setText(dateOfEvent);

                        }
                    }, mYear, mMonth, mDay);
            dpd.show();
        }


        if (view.getId() == R.id.tv_select_start_time) {

            // Only the start picker hides the keyboard first.
            hideSoftKeyboard(this);


            final Calendar currentTime = Calendar.getInstance();
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            // The picker opens on the current time, not on the time already shown.
            int minute = currentTime.get(Calendar.MINUTE);

            TimePickerDialog startTimePicker;
            // The final true selects the 24-hour picker, which matches the HH:mm labels.
            startTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int startMin) {
                    // Kept as ints for the time-order checks. The label gets zero-padded HH:mm,
                    // the form that onCreate and the save handler split on ":".
                    hourSt = hourOfDay;
                    minSt = startMin;
                    String startTime = String.format(Locale.getDefault(), "%02d", hourOfDay) + ":" + String.format(Locale.getDefault(), "%02d", startMin);
                    EventActivity.this.tvSelectStartTime.setText(startTime);
                }
            }, hour, minute, true);

            // An empty transparent layout replaces the dialog's title.
            LinearLayout startTimetitle = new LinearLayout(this);
            startTimetitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            startTimePicker.setCustomTitle(startTimetitle);
            startTimePicker.show();

        }
        if (view.getId() == R.id.tv_select_end_time) {

            final Calendar currentTime = Calendar.getInstance();
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            int minute = currentTime.get(Calendar.MINUTE);

            TimePickerDialog endTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hr, int min) {
                    hourEd = hr;
                    mnEnd = min;
                    String endTime = String.format(Locale.getDefault(), "%02d", hr) + ":" + String.format(Locale.getDefault(), "%02d", min);
                    EventActivity.this.tvSelectEndTime.setText(endTime);

                    // Only warns: the chosen time stays set, and the save handler repeats the
                    // check and refuses to save.
                    if (hourEd < hourSt) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_end_time_before_start_time), Toast.LENGTH_SHORT).show();
                    } else if (hourSt == hourEd && minSt > mnEnd) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_end_time_before_start_time), Toast.LENGTH_SHORT).show();
                    }

                }
            }, hour, minute, true);

            LinearLayout endTimeTitle = new LinearLayout(this);
            endTimeTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            endTimePicker.setCustomTitle(endTimeTitle);
            endTimePicker.show();


        }
        // Any clicked view that is not an EditText gets a touch listener that hides the keyboard.
        // It is added on the first click, so only later touches use it. Returning false lets the
        // touch go on to the view's own handling.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(EventActivity.this);
                    return false;
                }

            });
        }


    }

    public void persistEvent(Event event) {
        // Reports the outcome of insertEvent in a toast; the caller reads the new id from evId
        // afterwards.
        if (dbHelper.insertEvent(event)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.event_inserted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.event_inserting_fail), Toast.LENGTH_SHORT).show();

        }
    }


    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token; with nothing focused the keyboard is left as
        // it is.
        View currentFocus = activity.getCurrentFocus();
        if (inputMethodManager != null && currentFocus != null)
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
    }

    public void startAlarm(PendingIntent pendingIntent) {

        // Starts from now and overwrites the date, hour and minute, so the seconds and
        // milliseconds stay those of the current moment.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, remindYear);
        // Calendar months are 0-based, hence the − 1 on the 1-based month from the date text.
        calendar.set(Calendar.MONTH, remindMonth - 1);
        calendar.set(Calendar.DATE, remindDate);
        // Because the Calendar is lenient by default, hour 0 with minute −30 comes out as 23:30 on
        // the previous day.
        calendar.set(Calendar.HOUR_OF_DAY, remindHour);
        calendar.set(Calendar.MINUTE, remindMinute);


        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP reads the trigger as wall-clock milliseconds and wakes the device when it
            // fires.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    0, pendingIntent);
        }
    }

    private void syncWithDefaultCalender(String title, String location, String date, String startTime, String endTime, String minutes) {

        //Sync with default Calender
        String startUnix = date + " " + startTime;
        String endUnix = date + " " + endTime;


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());

        Date startDate = null;
        Date endDate = null;
        try {
            startDate = sdf.parse(startUnix);
            endDate = sdf.parse(endUnix);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, "");
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        if (startDate != null) {
            values.put(CalendarContract.Events.DTSTART, startDate.getTime());
        }
        if (endDate != null) {
            values.put(CalendarContract.Events.DTEND, endDate.getTime());
        }
        values.put(CalendarContract.Events.ALL_DAY, 0);   // 0 for false, 1 for true
        values.put(CalendarContract.Events.STATUS, 1);    // 0 for tentative, 1 for confirmed, 2 for canceled
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, CALENDAR_REQUEST_PERMISSION);

        } else {
            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);

            int eventID = Integer.parseInt(uri.getLastPathSegment());


            ContentValues valuesAlarm = new ContentValues();
            valuesAlarm.put(CalendarContract.Reminders.EVENT_ID, eventID);
            valuesAlarm.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            valuesAlarm.put(CalendarContract.Reminders.MINUTES, Integer.valueOf(minutes));
            final Uri reminderUri = getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, valuesAlarm);
            Integer.parseInt(reminderUri.getLastPathSegment());

            finshActivity();

        }
    }

    private void checkPermissions(int requestCode, String... permissions) {
        boolean canAccess = true;


        for (String permission : permissions) {
            canAccess = canAccess && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }

        if (!canAccess) {
            ActivityCompat.requestPermissions(this, permissions,
                    requestCode);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty result array, as when the request is cancelled, closes the screen; so does any
        // refused calendar permission.
        if (grantResults.length > 0) {

            if (CALENDAR_REQUEST_PERMISSION == requestCode) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        finshActivity();
                    }
                }

            } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {

                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {

                    }
                }
            }
        } else {
            finshActivity();

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void finshActivity() {
        // Returns the Event of the last save as the "event" extra with RESULT_OK, then closes the
        // screen.
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
