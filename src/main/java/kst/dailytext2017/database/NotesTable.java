/*
 * Stores daily notes in the esd_notes SQLite table through static methods that all act on the
 * shared handle mDB inherited from DBQuery, which onCreate or onUpgrade set from the passed
 * database when it is still null. Callers find rows by a uuid string from Utils.randomUUID rather
 * than by _id. Each row carries creation and update times in seconds, a soft-delete flag and an
 * update counter. update reads the counter through selectCounter before writing, and selectAll can
 * join notes to esd_content rows of the same date within the date range held in InfoTable.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kst.jwutils.Utils;

public class NotesTable extends DBQuery {

    public static final String DB_TABLE_NOTES = "esd_notes";
    public  static final int TYPE_ALL = 0;
    public  static final int TYPE_WITH_COMMENTS_ONLY = 1;
    public  static final int TYPE_WITHOUT_COMMENTS_ONLY = 2;
    /**
     * Every name carries the alias n, so each query using this array must name the table as
     * "esd_notes n".
     */
    private static final String[] noteColumns = {"n._id", "n.uuid", "n.lang_code", "n.date_created",
            "n.date_updated", "n.deleted", "n.counter", "n.date",
            "n.title", "n.headline", "n.description", "n.citations", "n.note"};

    public NotesTable(Context c, boolean writeable) { super(c, writeable); }

    public static void onCreate(SQLiteDatabase db) {
        if (mDB == null) mDB = db;
        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_NOTES +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid TEXT, lang_code TEXT, " +
                "date_created INTEGER, date_updated INTEGER, deleted INTEGER, counter INTEGER, " +
                "date TEXT, title TEXT, headline TEXT, description TEXT, " +
                "citations TEXT, note TEXT )");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mDB == null) mDB = db;
        //TODO: modify table if needed
    }

    // public:
    public static String insert(String lang, String date, String title, String headline,
                                String description, String citations, String text) {
        // Timestamps are whole seconds cast to int, and the same value fills date_created and
        // date_updated; a new note starts undeleted with counter 0.
        final int now = (int)Utils.getCurrentDateTimeInSecond();
        final int deleted = 0;
        final int counter = 0;
        return insert(Utils.randomUUID(), lang, now, now, deleted, counter,
                date, title, headline, description, citations, text);
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so the given uuid comes back only when a row
     * was stored and null otherwise.
     */
    public static String insert(String uuid, String lang, int created, int updated, int deleted,
                              int counter, String date, String title, String headline,
                              String description, String citations, String text) {
        ContentValues args = new ContentValues();
        args.put("uuid", uuid);
        args.put("lang_code", lang);
        args.put("date_created", created);
        args.put("date_updated", updated);
        args.put("deleted", deleted);
        args.put("counter", counter);
        args.put("date", date);
        args.put("title", title);
        args.put("headline", headline);
        args.put("description", description);
        args.put("citations", citations);
        args.put("note", text);
        long rowId = mDB.insert(DB_TABLE_NOTES, null, args);
        return (rowId > 0) ? uuid : null;
    }

    /**
     * Applies columns[i] = values[i] to the row with this uuid, so both arrays must be
     * index-aligned, with values at least as long as columns; returns the number of rows changed.
     */
    public static int update(String uuid, String[] columns, String[] values) {
        boolean updateTime = true;
        long updated = 0;
        ContentValues args = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            // A supplied date_updated is stored as given, and the row changes only if its current
            // date_updated is older. Example: 1500 against a stored 1400 updates the row, but
            // against 1600 it returns 0. A non-numeric value makes Long.parseLong throw.
            if ("date_updated".equals(columns[i])) {
                updated = Long.parseLong(values[i]);
                updateTime = false;
            }
            args.put(columns[i], values[i]);
        }

        String where = " uuid=? ";
        String[] selectionArgs = new String[] {uuid};
        // With no supplied time the row is stamped with the current second and matched on uuid
        // alone.
        if (updateTime) {
            args.put("date_updated", Utils.getCurrentDateTimeInSecond());
        } else {
            where += " AND date_updated<? ";
            selectionArgs = new String[] {uuid, String.valueOf(updated)};
        }
        // The counter is read in a separate query and written back one higher; for an unknown uuid
        // selectCounter gives 0 and the update then matches no row.
        final int counter = selectCounter(uuid);
        args.put("counter", counter+1); // Counter: is just the number of times a row was updated
        return mDB.update(DB_TABLE_NOTES, args, where, selectionArgs);
    }

    /**
     * Returns undeleted notes, newest date first, filtered by comment state and optionally by
     * language; the date bounds are InfoTable's min_date and max_date entries.
     */
    public static Cursor selectAll(int noteType, String language) {
        String minDate = InfoTable.select("min_date");
        String maxDate = InfoTable.select("max_date");
        String tables = DB_TABLE_NOTES + " n ";
        String where = " deleted!=1  "; // Do not select deleted notes
        List<String> selectionArgs = new ArrayList<>();
        List<String> lCols = new ArrayList<>(Arrays.asList(noteColumns));
        // In SQL a NULL note satisfies neither = '' nor != '', so such rows appear only under
        // TYPE_ALL.
        switch (noteType) {
            case TYPE_WITH_COMMENTS_ONLY:
                where += " AND n.note != '' "; // Do not select notes without comment
                break;
            case TYPE_WITHOUT_COMMENTS_ONLY:
                where += " AND n.note = '' ";  // Select ONLY notes without comment
                break;
            default: // TYPE_ALL: no further where conditions needed
                break;
        }

        // Each note is paired with esd_content rows of the same date and language; the content
        // date is renamed date2, but title and headline appear twice in the cursor.
        if (!"".equals(language)) {
            tables = DB_TABLE_NOTES + " n "+", esd_content c ";
            lCols.add("c.title"); lCols.add("c.headline"); lCols.add("c.date AS date2");
            where += " AND n.lang_code=? AND c.lang_code=? AND n.date = c.date ";
            selectionArgs.add(language); selectionArgs.add(language);
        }

        String[] columns = new String[lCols.size()];
        lCols.toArray(columns);

        where += " AND ((n.date>=? AND n.date<=?) OR n.date=?) ";
        selectionArgs.add(minDate); selectionArgs.add(maxDate); selectionArgs.add("yrt");
        String[] args = new String[selectionArgs.size()];
        selectionArgs.toArray(args);

        final String orderBy = " n.date DESC ";
        return mDB.query(tables, columns, where, args, null, null, orderBy);
    }

    public static Cursor selectNote4Date(String date, String lang) {
        return queryNotesByDate(date, lang, false);
    }

    public static Cursor selectActive(String date, String lang) {
        return queryNotesByDate(date, lang, true);
    }

    /**
     * Backs selectNote4Date (deleted rows included) and selectActive (deleted!=1 only); there is
     * no order or limit, so several rows may come back.
     */
    private static Cursor queryNotesByDate(String date, String lang, boolean activeOnly){
        String where = " n.date=? AND n.lang_code=? ";
        if (activeOnly) where += " AND n.deleted!=1 ";

        String[] args = {date, lang};

        return mDB.query(DB_TABLE_NOTES + " n ", noteColumns, where, args, null, null, null);
    }

    public static Cursor select(String uuid) {
        final String where = "uuid=? ";
        String[] args = {uuid};
        return mDB.query(DB_TABLE_NOTES + " n", noteColumns, where, args, null, null, null);
    }

    /**
     * Returns the counter of the first matching row, or 0 when the uuid is absent; the cursor is
     * closed before returning.
     */
    public static int selectCounter(String uuid) {
        final String[] columns = {"counter"};
        final String where = " uuid=? ";
        String[] args = {uuid};
        int count = 0;
        Cursor cursor = mDB.query(DB_TABLE_NOTES + " n ", columns, where, args, null, null, null);
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("counter"));
        }
        cursor.close();
        return count;
    }

    // Delete ************************************************************************************
    public static void deleteAll() {
        mDB.delete(DB_TABLE_NOTES, null, null);
    }
    /**
     * Removes matching rows outright, whatever their deleted flag, rather than setting that flag.
     */
    public static void deleteOneComment(String date, String lang) {
        String[] args = {date, lang};
        mDB.delete(DB_TABLE_NOTES, " date=? AND lang_code=? ", args);
    }
    /**
     * Runs the same statement as deleteAll: every row in esd_notes is removed.
     */
    public static void deleteAllComments() {
        mDB.delete(DB_TABLE_NOTES, null, null);
    }

    /**
     * Logs every row, deleted ones included, newest date first; title, headline, description and
     * citations are fetched but not printed.
     */
    public static void logAllComments() {
        Cursor cursor = mDB.query(DB_TABLE_NOTES + " n ", noteColumns, null, null, null, null, " n.date DESC ");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Log.v("kst NotesTable: " + DB_TABLE_NOTES, "" + "-----------------------------------");
                Log.v("kst NotesTable: " + DB_TABLE_NOTES + " - uuid: ", "" + cursor.getString(cursor.getColumnIndex("uuid")));
                Log.v("kst NotesTable: " + DB_TABLE_NOTES + " - lang_code: ", "" + cursor.getString(cursor.getColumnIndex("lang_code")));
                Log.v("kst NotesTable: " + DB_TABLE_NOTES + " - date_created" +
                        " - date_updated - deleted - counter :",
                        "" + cursor.getInt(cursor.getColumnIndex("date_created")) +
                        " - " + cursor.getInt(cursor.getColumnIndex("date_updated")) +
                        " - " + cursor.getInt(cursor.getColumnIndex("deleted")) +
                        " - " + cursor.getInt(cursor.getColumnIndex("counter")) );

                Log.v("kst NotesTable: " + DB_TABLE_NOTES + " - date: ", "" + cursor.getString(cursor.getColumnIndex("date")));
                Log.v("kst NotesTable: " + DB_TABLE_NOTES + " - note: ", "" + cursor.getString(cursor.getColumnIndex("note")));
                cursor.moveToNext();
            }
        } else {
            Log.v("kst NotesTable: " + DB_TABLE_NOTES, "" + "No data");
        }
        cursor.close();
    }
}
