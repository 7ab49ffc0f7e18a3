/*
 * Persists per-widget display settings (language number, name, font, colours, alpha, section
 * visibility and size) in esd_widgets, with rows found by the widget_id value rather than _id. The
 * static methods use the shared handle mDB, set from the database passed to onCreate or onUpgrade
 * when it is still null. The upgrade to version 3 rebuilds the table with the current schema,
 * copies across the columns both schemas share, then turns the three show flags on for every row.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class WidgetsTable extends DBQuery {

    /**
     * Every name carries the alias w, so queries name the table as "esd_widgets w".
     */
    private static final String[] widgetColumns = {"w._id", "w.widget_id", "w.lang_number", "w.name",
            "w.font_family", "w.font_size", "w.font_color_lp", "w.font_color",
            "w.background_color", "w.background_alpha",
            "w.show_title", "w.show_headline", "w.show_description",
            "w.width", "w.height"};

    public WidgetsTable(Context c, boolean writeable) {
        super(c, writeable);
    }

    public static void onCreate(SQLiteDatabase db) {
        if (mDB == null) mDB = db;
        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + "esd_widgets" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "widget_id INTEGER, lang_number INTEGER, name TEXT, " +
                "font_family TEXT, font_size TEXT, font_color_lp TEXT, " +
                "font_color TEXT, background_color TEXT, background_alpha TEXT, " +
                "show_title INTEGER, show_headline INTEGER, show_description INTEGER, " +
                "width INTEGER, height INTEGER )");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mDB == null) mDB = db;
        // Runs only when moving from version 2 or lower to 3 or higher.
        if (oldVersion <= 2 && newVersion >= 3) {
            // Recreate the table, keeping the columns both versions share
            db.beginTransaction();
            try {
                // The old column list is read before the rename, so it names what the stored rows
                // actually hold.
                List<String> columnsSetSaved = getColumns(db, "esd_widgets");
                db.execSQL("ALTER TABLE " + "esd_widgets" + " RENAME TO " + "\'" +
                            "temp_" + "esd_widgets" + "\'");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + "esd_widgets" +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "widget_id INTEGER, lang_number INTEGER, name TEXT, " +
                        "font_family TEXT, font_size TEXT, font_color_lp TEXT, " +
                        "font_color TEXT, background_color TEXT, background_alpha TEXT, " +
                        "show_title INTEGER, show_headline INTEGER, show_description INTEGER, " +
                        "width INTEGER, height INTEGER )");
                List<String> columnsSetDb = getColumns(db, "esd_widgets");
                // Keeps only names found in both schemas, so the INSERT ... SELECT below never
                // names a column that one side lacks. Example: an old table without show_title
                // still copies widget_id, name and its other columns, and show_title starts as
                // NULL.
                columnsSetSaved.retainAll(columnsSetDb);
                String cols = join(columnsSetSaved, ",");
                db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s FROM temp_%s", "esd_widgets", cols, cols, "esd_widgets"));
                db.execSQL("DROP TABLE " + "\'" + "temp_" + "esd_widgets" + "\'");
                // Without this call endTransaction rolls back, leaving the original table under
                // its old name.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Runs after the transaction has ended and has no where clause, so every copied row
            // gets all three sections shown; the string "1" goes into INTEGER columns, and SQLite
            // type affinity stores it as the integer 1.
            ContentValues args = new ContentValues();
            args.put("show_title", "1");
            args.put("show_headline", "1");
            args.put("show_description", "1");

            mDB.update("esd_widgets", args, null, null);
        }
    }

    /**
     * Adds a row without checking for one with the same widgetId; select then reads the newest by
     * _id.
     */
    public static void insertOneWidgets(int widgetId, int lang, String name,
                                        String fontFam, String fontSize,
                                        String fontColLp, String fontColor,
                                        String bkgColor, int alpha,
                                        int title, int headline, int des,
                                        int w, int h) {
        ContentValues args = new ContentValues();
        args.put("widget_id", widgetId);
        args.put("lang_number", lang);
        args.put("name", name);
        args.put("font_family", fontFam);
        args.put("font_size", fontSize);
        args.put("font_color_lp", fontColLp);
        args.put("font_color", fontColor);
        args.put("background_color", bkgColor);
        args.put("background_alpha", alpha);
        args.put("show_title", title);
        args.put("show_headline", headline);
        args.put("show_description", des);
        args.put("width", w);
        args.put("height", h);
        mDB.insert("esd_widgets", null, args);
    }

    /**
     * Sets columns[i] to values[i] on every row with this widget id and returns how many rows
     * changed; the arrays must be index-aligned.
     */
    public static int update(int widgetId, String[] columns, String[] values) {
        final ContentValues args = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            args.put(columns[i], values[i]);
        }
        final String where = " widget_id=? ";
        String[] selectionArgs = {"" + widgetId};
        return mDB.update("esd_widgets", args, where, selectionArgs);
    }

    /**
     * Ordering by _id descending with limit 1 picks the most recently inserted row when one widget
     * id has several.
     */
    public static Cursor select(int widgetId) {
        final String where = " w.widget_id=? ";
        String[] selectionArgs = {widgetId + ""};
        final String limit = "1";
        final String orderBy = " w._id DESC ";
        return mDB.query("esd_widgets" + " w", widgetColumns,
                where, selectionArgs, null, null, orderBy, limit);
    }

    public static void deleteAll() {
        mDB.delete("esd_widgets", null, null);
    }

    /**
     * Removes every row stored for this widget id.
     */
    public static void delete(int widgetId) {
        String[] args = {widgetId + ""};
        mDB.delete("esd_widgets", " widget_id=? ", args);
    }

    /**
     * Logs identity and font settings of each row, newest _id first; the other columns are not
     * printed.
     */
    public static void logAllWidgets() {
        Cursor cursor = mDB.query("esd_widgets" + " w", widgetColumns, null, null, null, null, " w._id DESC ");
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Log.v("kst WidgetsTable: " + "esd_widgets", "" + "-----------------------------------");
                Log.v("kst WidgetsTable: " + "esd_widgets" + " widget_id - lang_number - name",
                        "" + cursor.getString(cursor.getColumnIndex("widget_id")) + " - " +
                                cursor.getString(cursor.getColumnIndex("lang_number")) + " - " +
                                cursor.getString(cursor.getColumnIndex("name")));
                Log.v("kst WidgetsTable: " + "esd_widgets" + " font_family - font_size - font_color - background_color" +
                        "", cursor.getString(cursor.getColumnIndex("font_family")) + " - " +
                        cursor.getString(cursor.getColumnIndex("font_size")) + " - " +
                        cursor.getString(cursor.getColumnIndex("font_color")) + " - " +
                        cursor.getString(cursor.getColumnIndex("background_color")));
                cursor.moveToNext();
            }
        } else {
            Log.v("kst WidgetsTable logAllWidgets: " + "esd_widgets", "" + "No data");
        }
        cursor.close();
    }

}
