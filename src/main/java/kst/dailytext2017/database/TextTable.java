/*
 * Stores named text values per language in esd_text, with name and lang_code together serving as
 * the lookup key in update, selectText and delete. insert always adds a new row without looking
 * for an existing pair, while update changes only rows already present. selectText turns a missing
 * entry into an empty string.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TextTable extends DBQuery {

    public static final String DB_TABLE_TEXT = "esd_text";

    /**
     * Every name carries the alias t, so queries name the table as "esd_text t".
     */
    private static final String[] textColumns = {"t._id", "t.name", "t.text", "t.lang_code"};

    public TextTable(Context c, boolean writeable) {
        super(c, writeable);
    }
    public static void onCreate(SQLiteDatabase db) {
        if (mDB == null) mDB = db;
        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_TEXT +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, text TEXT, lang_code TEXT )");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mDB == null) mDB = db;
        //TODO: modify table if needed
    }

    // public:
    public static void insert(String name, String text, String lang) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        args.put("text", text);
        args.put("lang_code", lang);
        mDB.insert(DB_TABLE_TEXT, null, args);
    }

    /**
     * Replaces only the text; when no row has this name and language, nothing is written and no
     * row is created.
     */
    public static void update(String name, String text, String lang) {
        ContentValues args = new ContentValues();
        args.put("text", text);
        String where = " name=? AND lang_code=? ";
        String[] selectionArgs = {name, lang};
        mDB.update(DB_TABLE_TEXT, args, where, selectionArgs);
    }

    /**
     * Returns the text of the first matching row, or "" when none exists; with no order given,
     * which of several matching rows comes first is up to SQLite.
     */
    public static String selectText(String name, String lang) {
        final String where = " name=? AND lang_code=? ";
        String[] selectionArgs = {name, lang};
        final String limit = "1";
        String text = "";
        Cursor cursor = mDB.query(DB_TABLE_TEXT + " t", textColumns, where, selectionArgs, null, null, null, limit);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            text = cursor.getString(cursor.getColumnIndex("text"));
        }
        cursor.close();
        return text;
    }

    public static void deleteAll() {
        mDB.delete(DB_TABLE_TEXT, null, null);
    }

    /**
     * Removes every row for this name and language pair.
     */
    public static void delete(String name, String lang) {
        mDB.delete(DB_TABLE_TEXT, " name=? AND lang_code=? ", new String[]{name, lang});
    }

    /**
     * Logs name, text and language of every row at verbose level.
     */
    public static void logAll() {
        Cursor cursor = mDB.query(DB_TABLE_TEXT + " t", textColumns, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Log.v("kst TextTable: " + DB_TABLE_TEXT, "" + "-----------------------------------");
            while (!cursor.isAfterLast()) {
                Log.v("kst TextTable: " + DB_TABLE_TEXT + " - name, text, langCode", "" +
                        cursor.getString(cursor.getColumnIndex("name")) + " " +
                        cursor.getString(cursor.getColumnIndex("text")) + " " +
                        cursor.getString(cursor.getColumnIndex("lang_code"))
                );
                cursor.moveToNext();
            }
        }
        else {
            Log.v("kst TextTable: " + DB_TABLE_TEXT, "" + "No data");
        }
        cursor.close();
    }
}
