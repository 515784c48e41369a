/*
 * Stores user calendar events in one SQLite table through SQLiteOpenHelper, with one text column
 * per event field and an autoincrement _id key. Writes go through insertEvent, updateEvent and
 * deleteEvent, while getEvent and getAllEvents return raw Cursors that the caller must close.
 * insertEvent also publishes the new row id through the static EventActivity.evId as well as
 * through its boolean result.
 */
package lk.bhasha.dina.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lk.bhasha.dina.activities.EventActivity;
import lk.bhasha.dina.models.Event;

public class EventDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "calendar_event";
    private static final String TABLE_Name = "Event_Detail";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every saved event.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Public column names, so callers can read Cursor columns by name.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_DATE = "date";
    public static final String KEY_NAME = "name";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_REMIND_TIME = "remind_time";

    public EventDataBase(Context context){

        super(context, DATABASE_NAME,null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates and times are stored as text, so any ordering or comparison of them is by string,
        // not by time value.
        String createEventTable = "CREATE TABLE " + TABLE_Name + "( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATE + " TEXT, " + KEY_NAME + " TEXT, " + KEY_START_TIME + " TEXT, " + KEY_END_TIME + " TEXT, " + KEY_LOCATION + " TEXT, " + KEY_REMIND_TIME + " TEXT " + " )";
        db.execSQL(createEventTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is carried over: each upgrade starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Name);
       onCreate(db);
    }

    public boolean insertEvent(Event event){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_DATE, event.getDate());
        contentValues.put(KEY_NAME, event.getName());
        contentValues.put(KEY_START_TIME, event.getStartTime());
        contentValues.put(KEY_END_TIME, event.getEndTome());
        contentValues.put(KEY_LOCATION, event.getLocation());
        contentValues.put(KEY_REMIND_TIME, event.getRemindTime());
        // insert returns the new row id, or -1 on failure, and the result is left in the static
        // field for the event screen to read.
        EventActivity.evId  = db.insert(TABLE_Name, null, contentValues);
        db.close();
        return EventActivity.evId > 0;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long; the cast assumes fewer rows than the int range holds.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_Name);
    }

    public boolean updateEvent (Event event, String _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NAME, event.getName());
        contentValues.put(KEY_DATE, event.getDate());
        contentValues.put(KEY_START_TIME, event.getStartTime());
        contentValues.put(KEY_END_TIME, event.getEndTome());
        contentValues.put(KEY_LOCATION, event.getLocation());
        contentValues.put(KEY_REMIND_TIME, event.getRemindTime());
        // An unknown _id changes no row and reports false.
        return db.update(TABLE_Name, contentValues, KEY_ID + " = ? ", new String[] { _id } ) > 0;
    }

    /**
     * Returns how many rows were removed, so 0 means no event had that id; a null id throws when
     * it is unboxed for Integer.toString.
     */
    public Integer deleteEvent (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_Name,
                KEY_ID + " = ? ",
                new String[] { Integer.toString(id) });
    }

    /**
     * Since _id is the primary key, the cursor holds zero or one row.
     */
    public Cursor getEvent(int eventID){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_Name + " WHERE " + KEY_ID + "=?";
        return db.rawQuery(selectQuery, new String[] { Integer.toString(eventID) } );
    }

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    public Cursor getAllEvents() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_Name;
        return db.rawQuery(selectQuery, null );
    }

}
