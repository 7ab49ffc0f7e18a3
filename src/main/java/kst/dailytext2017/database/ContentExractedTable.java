/*
 * Stores extracted verse rows (date, language code, link, citation, body) in the esd_extracted
 * table through the static mDB handle inherited from DBQuery. Rows are added with insertOneVerse,
 * and appendVerseToLastRow can extend the body of the newest row, so one verse's text may be built
 * up in pieces. Reads filter by date and language code, optionally with an extra SQL condition, or
 * by a single link. Every static method uses mDB, so a DBQuery or subclass must be constructed, or
 * onCreate/onUpgrade run, before any other call.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ContentExractedTable extends DBQuery {
    public static final String DB_TABLE_EXTRACTED = "esd_extracted";
    private static final String[] extractedColumns = new String[] {
        "ce._id",
        "ce.date",
        "ce.lang_code",
        "ce.link",
        "ce.citation",
        "ce.body"
    };

    public ContentExractedTable(Context context, boolean bolInsert) {
        super(context, bolInsert);
    }

    /**
     * Adopts the given database as the shared handle only when none is set yet, then creates the
     * table; IF NOT EXISTS leaves an existing table and its rows untouched on a repeat call.
     */
    public static void onCreate(SQLiteDatabase database) {
        if(mDB == null) mDB = database;

        mDB.execSQL("CREATE TABLE IF NOT EXISTS esd_extracted(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, lang_code TEXT, link TEXT, citation TEXT,body TEXT)");
    }

    /**
     * Only adopts the handle; no schema change is made for any pair of versions.
     */
    public static void onUpgrade(SQLiteDatabase database, int version_old, int version_new) {
        if(mDB == null) mDB = database;
    }

    /**
     * The index names match those in dropIndexContent; IF NOT EXISTS and IF EXISTS let either
     * method run twice without error.
     */
    public static void createIndexContent() {
        mDB.execSQL("CREATE INDEX IF NOT EXISTS link_idx ON " + DB_TABLE_EXTRACTED + "(link)");
        mDB.execSQL("CREATE INDEX IF NOT EXISTS citation_idx ON " + DB_TABLE_EXTRACTED + "(citation)");
    }

    public static void dropIndexContent() {
        mDB.execSQL("DROP INDEX IF EXISTS link_idx");
        mDB.execSQL("DROP INDEX IF EXISTS citation_idx");
    }

    /**
     * Adds one row; _id comes from AUTOINCREMENT, so insertion order decides which row
     * appendVerseToLastRow later treats as the last one.
     */
    public static void insertOneVerse(String date, String lang_code, String link, String citation
            , String body) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("lang_code", lang_code);
        values.put("link", link);
        values.put("citation", citation);
        values.put("body", body);

        mDB.insert(DB_TABLE_EXTRACTED, null, values);
    }

    /**
     * Finds the row with the highest _id (ORDER BY _id DESC, LIMIT 1) and concatenates body onto
     * its stored body, e.g. 'abc' plus 'def' stores 'abcdef'. Returns the update count, which is 1
     * when a row exists and 0 when the table is empty.
     */
    public static int appendVerseToLastRow(String body) {
        String MY_TABLE_COLUMN_ID = "_id";
        String MY_TABLE_COLUMN_BODY = "body";
        String[] columns = new String[] {MY_TABLE_COLUMN_ID, MY_TABLE_COLUMN_BODY};
        Cursor cursor = mDB.query(DB_TABLE_EXTRACTED + " ce ", columns, null, null, null, null, " "
                + MY_TABLE_COLUMN_ID + " DESC ", "1");
        int affected = 0;

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            String id = cursor.getString(cursor.getColumnIndex(MY_TABLE_COLUMN_ID));
            String old_body = cursor.getString(cursor.getColumnIndex(MY_TABLE_COLUMN_BODY));
            String new_body = old_body + body;

            ContentValues values = new ContentValues();
            values.put(MY_TABLE_COLUMN_BODY, new_body);

            String[] args = {id};
            // Both branches close the cursor; here that happens only after the id and the old body
            // have been read from it.
            cursor.close();
            affected = mDB.update(DB_TABLE_EXTRACTED, values, " " + MY_TABLE_COLUMN_ID + "=? ", args);
        } else {
            cursor.close();
        }

        return affected;
    }

    /**
     * Returns one date's verses in one language, ordered by _id, with rows that share all five
     * data columns grouped into one. The caller owns the cursor and must close it.
     */
    public static Cursor selectVerses(String date, String where, String lang_code) {
        // UTF-8 is a standard charset in Java, so this catch is not expected to run; if it did,
        // where would be used undecoded.
        try {
            where = URLDecoder.decode(where, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // Do nothing
        }
        String decoded_where = " ce.date=? AND ce.lang_code=? ";
        // An empty where keeps only the two bound conditions. Otherwise the decoded text is ANDed
        // inside parentheses, so its own OR terms stay under the date and language filter. For
        // example, 'a%3D1' decodes to 'a=1' and gives ' ce.date=? AND ce.lang_code=?  AND (a=1)'.
        if(!"".equals(where)) {
            decoded_where = " ce.date=? AND ce.lang_code=?  AND (" + where + ")";
        }
        String[] args = {date, lang_code};
        Cursor cursor = mDB.query(DB_TABLE_EXTRACTED + " ce ", extractedColumns, decoded_where, args,
                " ce.date, ce.lang_code, ce.link, ce.citation, ce.body ", null, " ce._id ");
        Log.v("kst where", String.valueOf(decoded_where));

        return cursor;
    }

    /**
     * Returns at most one row, the lowest _id whose link equals the URL-decoded argument; an empty
     * cursor means the link is not stored.
     */
    public static Cursor selectWebVerses(String link) {
        try {
            link = URLDecoder.decode(link, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // Do nothing
        }
        String decoded_where = " ce.link=? ";

        String limit = "1";
        String[] args = {link};
        Cursor cursor = mDB.query(DB_TABLE_EXTRACTED + " ce ", extractedColumns, decoded_where, args,
                null, null, " ce._id ", limit);

        return cursor;
    }

    /**
     * Empties esd_extracted for every language and date; the index definitions remain.
     */
    public static void deleteAll() {
        mDB.delete(DB_TABLE_EXTRACTED, null, null);
    }

    /**
     * Uses mLangCodeSelected1, which getInstance fills, and an empty where, so no extra filter is
     * applied; logs every column of each row, or 'No data'.
     */
    public static void logOneDayVerses(String date) {
        Cursor cursor = selectVerses(date, "", mLangCodeSelected1);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Log.v("kst ContentExractedTable: esd_extracted",
                        String.valueOf("-----------------------------------"));

                Log.v("kst ContentExractedTable: esd_extracted - date"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("date"))
                        ));
                Log.v("kst ContentExractedTable: esd_extracted - lang_code"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("lang_code"))
                        ));
                Log.v("kst ContentExractedTable: esd_extracted - link"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("link"))
                        ));
                Log.v("kst ContentExractedTable: esd_extracted - citation"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("citation"))
                        ));
                Log.v("kst ContentExractedTable: esd_extracted - body"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("body"))
                        ));

                cursor.moveToNext();
            }
        }
        else {
            Log.v("kst ContentExractedTable: esd_extracted", String.valueOf("No data"));
        }
        cursor.close();
    }
}
