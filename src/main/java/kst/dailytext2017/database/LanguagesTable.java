/*
 * Keeps the esd_languages table of language codes, each with an enabled flag, an English name and
 * a native name, and answers queries that pair languages with their issue rows. onCreate builds
 * the table and seeds it in two batches; onUpgrade from version 1 or below to 2 or above adds only
 * the second. The joined selects match rows of both tables on lang_code and use
 * IssuesTable.mColumnOutside, so the joined cursor keeps separate names for the two _id and the
 * two lang_code columns. All access goes through the static mDB handle inherited from DBQuery.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kst.jwutils.Utils;

public class LanguagesTable extends DBQuery {

    public static final String DB_TABLE_LANGUAGES = "esd_languages";

    /**
     * Columns are qualified with the alias "l", matching the "esd_languages l" table expression
     * used in every query here.
     */
    private static final String[] languageColumns = {
            "l._id", "l.lang_code", "l.lang_enabled", "l.name_english", "l.name"
    };

    public LanguagesTable(Context context, boolean writeable)
    {
        super(context, writeable);
    }

    public static void onCreate(SQLiteDatabase db)
    {
        // Adopts the helper's database only when no shared handle is set; the CREATE and the seed
        // inserts run through mDB.
        if (mDB == null) mDB = db;

        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_LANGUAGES + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", lang_code TEXT" +
                ", lang_enabled INTEGER" +
                ", name_english TEXT" +
                ", name TEXT " +
                ")");

        // A new database receives both batches in one pass.
        insertLanguagesDB1();
        insertLanguagesDB2();
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (mDB == null) mDB = db;

        // Logs the version pair at verbose level before deciding what to add.
        Log.v("kst " + LanguagesTable.class.getSimpleName(), " ===>>> oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // Only the second batch is inserted on this step; lang_code has no unique constraint, so
        // reinserting the first batch would duplicate its rows.
        if (oldVersion <= 1 && newVersion >= 2) {
            insertLanguagesDB2();
        }
    }

    /**
     * First seed batch of 27 codes, all enabled, each with its English and native name.
     */
    public static void insertLanguagesDB1()
    {
        insert("AF", 1, "Afrikaans", "Afrikaans");
        insert("B", 1, "Czech", "čeština");
        insert("BL", 1, "Bulgarian", "български");
        insert("CH", 1, "Chinese (Traditional)", "漢語(繁體字)");
        insert("CHS", 1, "Chinese (Simplified)", "汉语(简化字)");
        insert("D", 1, "Danish", "Dansk");
        insert("E", 1, "English", "English");
        insert("F", 1, "French", "Français");
        insert("FI", 1, "Finnish", "Suomi");
        insert("G", 1, "Greek", "Ελληνική");
        insert("H", 1, "Hungarian", "magyar");
        insert("I", 1, "Italian", "Italiano");
        insert("IN", 1, "Indonesian", "Indonesia");
        insert("J", 1, "Japanese", "日本語");
        insert("K", 1, "Ukrainian", "Українська");
        insert("KO", 1, "Korean", "한국어");
        insert("L", 1, "Lithuanian", "Lietuvių");
        insert("N", 1, "Norwegian", "Norsk");
        insert("O", 1, "Dutch", "Nederlands");
        insert("P", 1, "Polish", "Polski");
        insert("S", 1, "Spanish", "español");
        insert("T", 1, "Portuguese", "Português");
        insert("TK", 1, "Turkish", "Türkçe");
        insert("U", 1, "Russian", "Русский");
        insert("V", 1, "Slovak", "slovenčina");
        insert("X", 1, "German", "Deutsch");
        insert("Z", 1, "Swedish", "Svenska");
    }

    /**
     * Second seed batch of 11 codes, all enabled.
     */
    public static void insertLanguagesDB2()
    {
        insert("AL", 1, "Albanian", "Shqip");
        insert("CV", 1, "Cebuano", "Cebuano");
        insert("GA", 1, "Ga", "Ga");
        insert("HI", 1, "Hindi", "Hindi");
        insert("M", 1, "Romanian", "Română");
        insert("REA", 1, "Armenian", "Հայերէն");
        insert("SB", 1, "Serbian", "Српски");
        insert("SV", 1, "Slovenian", "Slovenski");
        insert("TG", 1, "Tagalog", "Tagalog");
        insert("TW", 1, "Twi", "Twi");
        insert("VT", 1, "Vietnamese", "Tiếng Việt");
    }

    /**
     * Adds one language row; the row id returned by SQLiteDatabase.insert is discarded.
     */
    public static void insert(String lang_code, int lang_enabled, String name_english, String name)
    {
        ContentValues cv = new ContentValues();
        cv.put("lang_code", lang_code);
        cv.put("lang_enabled", lang_enabled);
        cv.put("name_english", name_english);
        cv.put("name", name);

        mDB.insert(DB_TABLE_LANGUAGES, null, cv);
    }

    /**
     * Pairs columns with values by position and updates the rows whose lang_code equals the
     * argument. An empty code matches only rows whose lang_code is "", and none of the seeded rows
     * has that value.
     */
    public static void updateLanguage(String lang_code, String[] columns, String[] values) {

        ContentValues cv = new ContentValues();
        int i = 0;
        for(String value: columns) {
            cv.put(value, values[i]);
            i++;
        }
        String where    = " lang_code=? ";
        String[] args   = {lang_code};
        mDB.update(DB_TABLE_LANGUAGES, cv, where, args);

    }

    /**
     * All languages ordered by English name; the caller closes the cursor.
     */
    public static Cursor selectLanguages() {
        String where = " 1=1 ";
        String[] whereArgs = {};
        Cursor c = mDB.query(
                DB_TABLE_LANGUAGES + " l ", languageColumns,
                where, whereArgs, null, null, "l.name_english");
        return c;
    }

    /**
     * Chooses the filter by the length of query. Null or "" adds no condition, because
     * "".equals(null) is false and the null test then fails. A length of 1 to 3 binds query as a
     * code, for example "CHS" gives l.lang_code=?. A length of 4 or 5 adds no condition and
     * returns all rows. A length of 6 or more is appended as raw SQL after AND, for example
     * "l.lang_enabled=1". Rows are ordered by lang_code.
     */
    public static Cursor selectLanguages(String query) {
        String where = " 1=1 ";
        List<String> whereArgs = new ArrayList<String>();
        // a short query is a language code, a long one a raw where clause
        if (!"".equals(query) && query != null) {
            int len = query.length();
            if (len > 0 && len < 4) {
                where += " AND l.lang_code=? ";
                whereArgs.add(query);
            } else if (len > 5) {
                where += " AND " + query;
            }
        }
        // Converts the list to the array the query API expects; it is empty when no placeholder
        // was added.
        String[] whereArgs2 = new String[whereArgs.size()];
        whereArgs.toArray(whereArgs2);
        Cursor c = mDB.query(
                             DB_TABLE_LANGUAGES + " l",
                             languageColumns,
                             where,
                             whereArgs2,
                             null,
                             null,
                             " lang_code ");
        return c;
    }

    /**
     * Implicit inner join: a language with no issue row is left out, and a language with several
     * issue rows appears once for each of them. Rows are ordered by English name.
     */
    public static Cursor selectLanguagesWithIssue() {
        String where = " l.lang_code = i.lang_code ";
        String[] whereArgs = {};
        String[] mColumn = Utils.joinStringArray(
                languageColumns,
                IssuesTable.mColumnOutside
        );
        Cursor c = mDB.query(
                DB_TABLE_LANGUAGES + " l, " + IssuesTable.DB_TABLE_ISSUES + " i",
                mColumn,
                where, whereArgs, null, null, "l.name_english");
        return c;
    }

    /**
     * Same join, keeping only the pairs whose issue row has issue_downloaded = 1.
     */
    public static Cursor selectLanguagesWithIssueDownloaded() {
        String where = " l.lang_code = i.lang_code AND i.issue_downloaded = 1 ";
        String[] whereArgs = {};
        String[] mColumn = Utils.joinStringArray(
                languageColumns,
                IssuesTable.mColumnOutside
        );
        Cursor c = mDB.query(
                DB_TABLE_LANGUAGES + " l, " + IssuesTable.DB_TABLE_ISSUES + " i",
                mColumn,
                where, whereArgs, null, null, "l.name_english");
        return c;
    }

    /**
     * Same downloaded-only join. orderBy is passed through as the ORDER BY text, so it must name
     * columns of the joined query; null leaves the order unspecified.
     */
    public static Cursor selectLanguagesWithIssueDownloadedOrderBy(String orderBy) {
        String where = " l.lang_code = i.lang_code AND i.issue_downloaded = 1 ";
        String[] whereArgs = {};
        String[] mColumn = Utils.joinStringArray(
                languageColumns,
                IssuesTable.mColumnOutside
        );
        Cursor c = mDB.query(
                DB_TABLE_LANGUAGES + " l, " + IssuesTable.DB_TABLE_ISSUES + " i",
                mColumn,
                where, whereArgs, null, null, orderBy);
        return c;
    }

    /**
     * Looks the code up through selectLanguages(String), so only codes of 1 to 3 characters are
     * matched exactly. "" returns the first row in lang_code order, and a code of length 4 or 5
     * does the same. Returns "" when the cursor is empty.
     */
    public static String selectLanguageName(String lang_code) {
        String name = "";
        Cursor c = selectLanguages(lang_code);
        if (c.getCount() > 0) {
            c.moveToFirst();
            name = c.getString(c.getColumnIndex("name"));
        }
        c.close();
        return name;
    }

    /**
     * Verbose debug dump: each row logs the total count, a code-enabled pair and an English-native
     * name pair, or "No data" when the table is empty.
     */
    public static void logLanguages() {

        Cursor cursor = selectLanguages();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Log.v("kst LanguagesTable: " + DB_TABLE_LANGUAGES, String.valueOf("----------------------------------- count: " + cursor.getCount()));
                Log.v("kst LanguagesTable: " + DB_TABLE_LANGUAGES + " - " + "lang_code - lang_enabled", String.valueOf(cursor.getString(cursor.getColumnIndex("lang_code")) + "-" + cursor.getString(cursor.getColumnIndex("lang_enabled"))));
                Log.v("kst LanguagesTable: " + DB_TABLE_LANGUAGES + " - " + "name_english - name", String.valueOf(cursor.getString(cursor.getColumnIndex("name_english")) + "-" + cursor.getString(cursor.getColumnIndex("name"))));
                cursor.moveToNext();
            }
        } else {
            Log.v("kst LanguagesTable: " + DB_TABLE_LANGUAGES, String.valueOf("No data"));
        }
        cursor.close();
    }
}
