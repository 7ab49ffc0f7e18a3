/*
 * Keeps one row per language code in the esd_issues table, holding an issue number plus enabled
 * and downloaded flags. onCreate builds the table and seeds it with two batches of codes, each row
 * with issue "2017", enabled 1 and downloaded 0. onUpgrade from version 1 or below to 2 or above
 * adds only the second batch. Every method works through the static mDB handle inherited from
 * DBQuery, so that handle must be set before any insert or query runs. LanguagesTable joins these
 * rows to its own by lang_code.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IssuesTable extends DBQuery {

    /**
     * Public so LanguagesTable can name this table when joining on lang_code.
     */
    public static final String DB_TABLE_ISSUES = "esd_issues";

    /**
     * Columns are qualified with the alias "i", so each query here names the table as "esd_issues
     * i".
     */
    private static final String[] issueColumns = {
            "i._id", "i.lang_code", "i.issue_number", "i.issue_enabled",
            "i.issue_downloaded"
    };

    /**
     * Column list for joins with the languages table: _id and lang_code are renamed i_id and
     * i_lang_code so they stay distinct from the languages table's own _id and lang_code in the
     * joined cursor.
     */
    public static final String[] mColumnOutside = {
            "i._id as i_id",
            "i.lang_code as i_lang_code",
            "i.issue_number",
            "i.issue_enabled",
            "i.issue_downloaded"
    };

    public IssuesTable(Context context, boolean writeable)
    {
        super(context, writeable);
    }

    public static void onCreate(SQLiteDatabase db)
    {
        // Adopts the helper's database only when no shared handle exists yet; the CREATE and the
        // seed inserts below all go through mDB.
        if (mDB == null) mDB = db;

        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_ISSUES + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", lang_code TEXT" +
                ", issue_number TEXT" +
                ", issue_enabled INTEGER" +
                ", issue_downloaded INTEGER " +
                ")");

        // A freshly created database receives both batches at once.
        insertLanguagesDB1();
        insertLanguagesDB2();
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (mDB == null) mDB = db;

        // Only the step across version 2 is handled, and only the second batch is inserted;
        // lang_code has no unique constraint, so inserting a batch again would add duplicate rows.
        if (oldVersion <= 1 && newVersion >= 2) {
            insertLanguagesDB2();
        }
    }

    /**
     * First seed batch of 27 codes, each enabled and not downloaded.
     */
    public static void insertLanguagesDB1()
    {
        insert("AF", "2017", 1, 0);
        insert("B", "2017", 1, 0);
        insert("BL", "2017", 1, 0);
        insert("CH", "2017", 1, 0);
        insert("CHS", "2017", 1, 0);
        insert("D", "2017", 1, 0);
        insert("E", "2017", 1, 0);
        insert("F", "2017", 1, 0);
        insert("FI", "2017", 1, 0);
        insert("G", "2017", 1, 0);
        insert("H", "2017", 1, 0);
        insert("I", "2017", 1, 0);
        insert("IN", "2017", 1, 0);
        insert("J", "2017", 1, 0);
        insert("K", "2017", 1, 0);
        insert("KO", "2017", 1, 0);
        insert("L", "2017", 1, 0);
        insert("N", "2017", 1, 0);
        insert("P", "2017", 1, 0);
        insert("O", "2017", 1, 0);
        insert("S", "2017", 1, 0);
        insert("T", "2017", 1, 0);
        insert("TK", "2017", 1, 0);
        insert("U", "2017", 1, 0);
        insert("V", "2017", 1, 0);
        insert("X", "2017", 1, 0);
        insert("Z", "2017", 1, 0);
    }

    /**
     * Second seed batch of 12 codes, also enabled and not downloaded.
     */
    public static void insertLanguagesDB2()
    {
        insert("AL", "2017", 1, 0);
        insert("CV", "2017", 1, 0);
        insert("EW", "2017", 1, 0);
        insert("GA", "2017", 1, 0);
        insert("HI", "2017", 1, 0);
        insert("M", "2017", 1, 0);
        insert("REA", "2017", 1, 0);
        insert("SB", "2017", 1, 0);
        insert("SV", "2017", 1, 0);
        insert("TG", "2017", 1, 0);
        insert("TW", "2017", 1, 0);
        insert("VT", "2017", 1, 0);
    }

    /**
     * Adds one row; the row id that SQLiteDatabase.insert returns, -1 on failure, is discarded.
     */
    public static void insert(String lang_code, String issue_number, int issue_enabled, int issue_downloaded)
    {
        ContentValues cv = new ContentValues();
        cv.put("lang_code", lang_code);
        cv.put("issue_number", issue_number);
        cv.put("issue_enabled", issue_enabled);
        cv.put("issue_downloaded", issue_downloaded);

        mDB.insert(DB_TABLE_ISSUES, null, cv);
    }

    /**
     * columns and values are paired by position, so values needs at least as many entries as
     * columns or the loop throws ArrayIndexOutOfBoundsException. Every value is stored as a
     * string.
     */
    public static void updateLanguage(String lang_code, String[] columns, String[] values) {

        ContentValues cv = new ContentValues();
        int i = 0;
        String where;
        for(String value: columns) {
            cv.put(value, values[i]);
            i++;
        }
        // Stays empty for the update-all case, because " 1=1 " has no placeholder to bind.
        String[] args= {};
        // an empty language code updates every row
        if (!"".equals(lang_code)) {
            where    = " lang_code=? ";
            args     = new String[]{lang_code};
        } else {
            where = " 1=1 ";
        }
        mDB.update(DB_TABLE_ISSUES, cv, where, args);

    }

    /**
     * Returns every issue row ordered by lang_code; the caller must close the cursor.
     */
    public static Cursor selectIssues() {
        String where = " 1=1 ";
        String[] whereArgs = {};
        Cursor c = mDB.query(
                DB_TABLE_ISSUES + " i ", issueColumns,
                where, whereArgs, null, null, "i.lang_code");
        return c;
    }

    /**
     * whereClause is appended directly after the downloaded test, so it must be empty or begin
     * with a connector such as AND. Returns the lang_code of the first matching row, or "" when
     * none matches.
     */
    public static String selectLangCodeDownloadedWhere(String whereClause) {
        String langCode = "";
        String where = " i.issue_downloaded = 1 " + whereClause;
        String[] whereArgs = {};
        Cursor c = mDB.query(
                DB_TABLE_ISSUES + " i ", issueColumns,
                where, whereArgs, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            langCode = c.getString(c.getColumnIndex("lang_code"));
        }
        c.close();
        return langCode;
    }

    /**
     * Cursor over the rows with issue_downloaded = 1, in no particular order; the caller closes
     * it.
     */
    public static Cursor selectIssueDownloaded() {
        String where = " i.issue_downloaded = 1 ";
        String[] whereArgs = {};
        Cursor c = mDB.query(
                DB_TABLE_ISSUES + " i ", issueColumns,
                where, whereArgs, null, null, null);
        return c;
    }

    /**
     * Closes the cursor itself and returns its row count, or 0 when selectIssueDownloaded yields
     * null.
     */
    public static int countIssueDownloaded() {
        Cursor c = selectIssueDownloaded();
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /**
     * Verbose debug dump: each row logs the total count as a separator line, then its four data
     * columns; an empty table logs "No data" instead.
     */
    public static void logIssues() {

        Cursor cursor = selectIssues();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Log.v("kst IssuesTable: " + DB_TABLE_ISSUES, String.valueOf("----------------------------------- count: " + cursor.getCount()));
                Log.v("kst IssuesTable: " + DB_TABLE_ISSUES + " - " + "lang_code", String.valueOf(cursor.getString(cursor.getColumnIndex("lang_code"))));
                Log.v("kst IssuesTable: " + DB_TABLE_ISSUES + " - " + "issue_number", String.valueOf(cursor.getString(cursor.getColumnIndex("issue_number"))));
                Log.v("kst IssuesTable: " + DB_TABLE_ISSUES + " - " + "issue_enabled", String.valueOf(cursor.getString(cursor.getColumnIndex("issue_enabled"))));
                Log.v("kst IssuesTable: " + DB_TABLE_ISSUES + " - " + "issue_downloaded", String.valueOf(cursor.getString(cursor.getColumnIndex("issue_downloaded"))));
                cursor.moveToNext();
            }
        } else {
            Log.v("kst IssuesTable: " + DB_TABLE_ISSUES, String.valueOf("No data"));
        }
        // The cursor is closed on both the data and the no-data path.
        cursor.close();
    }
}
