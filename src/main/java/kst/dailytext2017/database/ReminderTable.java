/*
 * Keeps reminder times in esd_reminder, one row per reminder number, with time as zero-padded
 * HH:MM text beside separate hour and minute columns and an active flag (1 on, 0 off). onCreate,
 * and onUpgrade when moving from version 3 or lower to 4 or higher, create the table and insert
 * two inactive defaults: 07:00 for REMINDER_1 and 21:00 for REMINDER_2. Later calls find rows by
 * the type column, so update and updateActive change these rows but never add any.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/** Notes:
 * - Default rows: REMINDER_1 & REMINDER_2
 * - type: reminder number: 1 or 2
 */
public class ReminderTable extends DBQuery {

    public static final String DB_TABLE_REMINDER = "esd_reminder";
    public static final int REMINDER_1 = 1;
    public static final int REMINDER_2 = 2;

    private static final String[] reminderColumns = {"r._id", "r.type", "r.time",
            "r.hour", "r.minute", "r.active"};

    public ReminderTable(Context c, boolean writeable) {
        super(c, writeable);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v("kst ReminderTable", "onCreate");
        if (mDB == null) mDB = db;
        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_REMINDER +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, time TEXT, " +
                "hour INTEGER, minute INTEGER, active INTEGER )");
        insertDefaultReminders();
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("kst ReminderTable", "onUpgrade");
        if (mDB == null) mDB = db;
        // Databases created at version 3 or earlier lack this table, so the upgrade creates it and
        // inserts the defaults as onCreate does.
        if (oldVersion <= 3 && newVersion >= 4) {
            mDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_REMINDER +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, time TEXT, " +
                    "hour INTEGER, minute INTEGER, active INTEGER )");
            insertDefaultReminders();
        }

    }

    /**
     * time is derived from hour and minute here and in update, so the text column and the number
     * columns stay in step.
     */
    private static void insertReminder(int type, int hour, int minute) {
        String time = getTime(hour, minute);
        ContentValues args = new ContentValues();
        args.put("type", type);
        args.put("time", time);
        args.put("hour", hour);
        args.put("minute", minute);
        args.put("active", 0); // not active
        mDB.insert(DB_TABLE_REMINDER, null, args);
    }

    private static void insertDefaultReminders(){
        insertReminder(REMINDER_1, 7, 0);
        insertReminder(REMINDER_2, 21, 0);
    }

    /**
     * Changes every row whose type matches; the active flag is left as it was.
     */
    public static void update(int reminderType, int hour, int minute) {
        String time = getTime(hour, minute);
        ContentValues args = new ContentValues();
        args.put("time", time);
        args.put("hour", hour);
        args.put("minute", minute);
        String where = " type=? ";
        String[] selectionArgs = {"" + reminderType};
        mDB.update(DB_TABLE_REMINDER, args, where, selectionArgs);
    }

    /**
     * Maps true to 1 and false to 0, the value selectActiveReminder tests for.
     */
    public static void updateActive(int reminderType, boolean b) {
        int active = (b) ? 1 : 0;
        updateActive(reminderType, active);
    }
    public static void updateActive(int reminderType, int active) {
        ContentValues args = new ContentValues();
        args.put("active", active);
        String where = " type=? ";
        String[] selectionArgs = {"" + reminderType};
        mDB.update(DB_TABLE_REMINDER, args, where, selectionArgs);
    }

    /**
     * Limit 1 yields at most one row of this type; the cursor is empty for an unknown type.
     */
    public static Cursor selectReminder(int reminderType) {
        final String where = " r.type=?";
        String[] selectionArgs = {"" + reminderType};
        final String limit = "1";
        return mDB.query(DB_TABLE_REMINDER+" r", reminderColumns,
                where, selectionArgs, null, null, null, limit);
    }

    /**
     * An empty cursor means the reminder is inactive or has no row.
     */
    public static Cursor selectActiveReminder(int reminderType) {
        final String where = " r.type=? AND r.active=? ";
        String[] selectionArgs = {"" + reminderType, "1"}; // 1==active
        final String limit = "1";
        return mDB.query(DB_TABLE_REMINDER+" r", reminderColumns,
                where, selectionArgs, null, null, null, limit);
    }

    private static Cursor selectAllReminders() {
        return mDB.query(DB_TABLE_REMINDER+" r", reminderColumns,
                null, null, null, null, null, null);
    }

    /**
     * Pads each part below 10 with a leading zero: (7, 5) gives "07:05" and (21, 0) gives "21:00".
     */
    public static String getTime(int hour, int minutes) {
        return formatHour(hour) + ":" + formatMinute(minutes);
    }
    private static String formatHour(int hour) {
        String str = "" + hour;
        if (hour < 10) {
            str = "0" + hour;
        }
        return str;
    }

    private static String formatMinute(int minute) {
        String str = "" + minute;
        if (minute < 10) {
            str = "0" + minute;
        }
        return str;
    }

    /**
     * Logs every row at verbose level; the integer columns are read with getString, which SQLite
     * converts to text.
     */
    public static void logAll() {
        Cursor cursor = selectAllReminders();

        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            Log.v("kst ReminderTable", "" + "-----------------------------------");
            while (!cursor.isAfterLast()) {
                Log.v("kst ReminderTable", "type: time, hour, minute: " +
                        cursor.getString(cursor.getColumnIndex("type")) + ", " +
                        cursor.getString(cursor.getColumnIndex("time")) + ", " +
                        cursor.getString(cursor.getColumnIndex("hour")) + ", " +
                        cursor.getString(cursor.getColumnIndex("minute")) + ", " +
                        cursor.getString(cursor.getColumnIndex("active")));
                cursor.moveToNext();
            }
        } else {
            Log.v("kst ReminderTable", "" + "No data");
        }
        cursor.close();
    }
}
