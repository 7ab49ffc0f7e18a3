/*
 * Keeps daily content rows (title, headline, description) per date and language in esd_content and
 * reads them back by day, by month, or as the overall date range. Like the other table classes it
 * works on the static mDB inherited from DBQuery, and the overloads that take no language fall
 * back to mLangCodeSelected1. deleteAllDays clears one language or all of them across esd_content,
 * esd_extracted, esd_text and esd_notes and resets issue download flags through IssuesTable. For a
 * full wipe it also removes the language, locale and date keys from esd_info and clears
 * MarkedAsReadTable.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ContentTable extends DBQuery {
	public static final String DB_TABLE_CONTENT = "esd_content";

    private static final String[] contentColumns = new String[] {
            "c._id",
            "c.date",
            "c.lang_code",
            "c.title",
            "c.headline",
            "c.description"
    };

    public ContentTable(Context context, boolean bolInsert) {
		super(context, bolInsert);
	}

	public static void onCreate(SQLiteDatabase database) {
        if(mDB == null) mDB = database;
        
        mDB.execSQL("CREATE TABLE IF NOT EXISTS esd_content(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, lang_code TEXT, title TEXT, headline TEXT, description TEXT )");
	}

	public static void onUpgrade(SQLiteDatabase database, int version_old, int version_new) {
        if(mDB == null) mDB = database;
	}
	
	/**
	 * The two description parts are joined with no separator, e.g. 'ab' and 'cd' store 'abcd'.
	 * Nothing checks for an existing row, so inserting the same date and language twice leaves two
	 * rows.
	 */
	public static void insertOneDay(String date, String lang_code, String title, String headline
            , String description1, String description2) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("lang_code", lang_code);
        values.put("title", title);
		values.put("headline", headline);
		values.put("description", description1 + description2);

        mDB.insert(DB_TABLE_CONTENT, null, values);
	}

    public static Cursor selectOneDay(String date) {
        return selectOneDay(date, mLangCodeSelected1);
    }

    /**
     * Returns null instead of an empty cursor when lang_code is empty or null, so callers must
     * check for null, as logOneDay does. Otherwise the cursor holds at most one row for the date
     * and language, chosen without any ordering.
     */
    public static Cursor selectOneDay(String date, String lang_code) {
        Cursor cursor = null;

        if(!"".equals(lang_code) && lang_code != null) {
		    String[] args = {date, lang_code};
		    cursor = mDB.query(DB_TABLE_CONTENT + " c ", contentColumns,
	            " c.date=? AND c.lang_code=? "
	            , args, null, null, null, "1");
        }

        return cursor;
    }

	/**
	 * Resolves the number through the info key 'lang_code_' + lang_num, e.g. 2 reads
	 * 'lang_code_2'. A missing key makes InfoTable.select return '', which leads to a null cursor.
	 */
	public static Cursor selectOneDay(String date, int lang_num) {
		String lang_code = InfoTable.select("lang_code_" + lang_num);

		return selectOneDay(date, lang_code);
	}

    public static Cursor selectMaxDate() {
        return selectDateBound("max");
    }

    public static Cursor selectMinDate() {
        return selectDateBound("min");
    }

    /**
     * Builds MAX(c.date) or MIN(c.date) aliased as date, so callers read the column 'date', and
     * excludes rows whose date is the literal 'yrt'. c.date is TEXT, so the comparison is lexical.
     * An aggregate over no matching rows still yields one row whose date is null.
     */
    private static Cursor selectDateBound(String bound) {
        String col = (bound == "max" ? "MAX(" : "MIN(") + "c.date) as date";
        String[] columns = new String[] {col};
        String[] args = {"yrt"};
        Cursor cursor = mDB.query(DB_TABLE_CONTENT + " c ", columns, " c.date!=? ", args, null, null, null
                , "1");

        return cursor;
    }

    public static Cursor selectMonth(int month) {
        return selectMonth(month, mLangCodeSelected1);
    }

    /**
     * Pads the month to two digits to match strftime('%m'), e.g. 3 becomes '03' and 11 stays '11'.
     * The month matches in every stored year, and a date that strftime cannot parse gives NULL and
     * never matches.
     */
    public static Cursor selectMonth(int month, String lang_code) {
        String where = month + "";
        if (month < 10) where = "0" + where;
        String[] args = {where, lang_code};
        Cursor cursor = mDB.query(DB_TABLE_CONTENT + " c ", contentColumns,
                " strftime('%m', c.date)=? AND c.lang_code=? "
                , args, null, null, null);

        return cursor;
    }

	/**
	 * Removes esd_content rows only; unlike deleteAllDays it leaves every other table alone.
	 */
	public static void deleteAll() {
		mDB.delete(DB_TABLE_CONTENT, null, null);
	}

	/**
	 * An empty code means all languages.
	 */
	public static boolean deleteAllDays() {
		return deleteAllDays("");
	}

	/**
	 * With a non-empty code every delete below is limited to that lang_code; with '', where and
	 * whereArgs stay null and each table is emptied. Always returns true, and deletion counts are
	 * not checked.
	 */
	public static boolean deleteAllDays(String lang_code) {
        String where = null;
        String[] whereArgs = null;

        if(!"".equals(lang_code)) {
            where = " lang_code = ?";
            whereArgs = new String[]{lang_code};
        }

        mDB.delete(DB_TABLE_CONTENT, where, whereArgs);
        mDB.delete(ContentExractedTable.DB_TABLE_EXTRACTED, where, whereArgs);
        // esd_text and esd_notes are named directly and need a lang_code column for the filtered
        // form to work.
        mDB.delete("esd_text", where, whereArgs);
        mDB.delete("esd_notes", where, whereArgs);

        // Sets issue_downloaded to '0' for the same code, keeping issue flags in step with the
        // rows just deleted.
        IssuesTable.updateLanguage(lang_code, new String[]{"issue_downloaded"},
                new String[]{"0"});

        // Only a full wipe clears these esd_info keys and MarkedAsReadTable; a per-language delete
        // keeps them. The in-memory mLangCodeSelected1 is not reset here.
        if("".equals(lang_code)) {
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'lang_code_selected_1'", null);
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'lang_code_selected_2'", null);
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'lang_code_1'", null);
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'lang_code_2'", null);
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'lang_code_3'", null);
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'locale_code'", null);
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'min_date'", null);
            mDB.delete(InfoTable.DB_TABLE_INFO, " key = 'max_date'", null);
            MarkedAsReadTable.deleteAll();
        }

        return true;
	}

    /**
     * Returns early on the null cursor that selectOneDay gives when no default language is set;
     * otherwise logs each column, or 'No data'.
     */
    public static void logOneDay(String date) {
        Cursor cursor = selectOneDay(date);
        if (cursor == null) return;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Log.v("kst ContentTable: esd_content"
                        , String.valueOf("-----"));

                Log.v("kst ContentTable: esd_content - date"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("date"))
                        ));
                Log.v("kst ContentTable: esd_content - lang_code"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("lang_code"))
                        ));
                Log.v("kst ContentTable: esd_content - title"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("title"))
                        ));
                Log.v("kst ContentTable: esd_content - headline"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("headline"))
                        ));
                Log.v("kst ContentTable: esd_content - description"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("description"))
                        ));

                cursor.moveToNext();
            }
        }
        else {
            Log.v("kst ContentTable: esd_content"
                    , String.valueOf("No data"));
        }
        cursor.close();
    }

    /**
     * Logs every row for this month number, in any year, in the default language.
     */
    public static void logOneMonth(int month) {
        Cursor cursor = selectMonth(month);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                Log.v("kst ContentTable: esd_content"
                        , String.valueOf("-----"));

                Log.v("kst ContentTable: esd_content - date"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("date"))
                        ));
                Log.v("kst ContentTable: esd_content - lang_code"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("lang_code"))
                        ));
                Log.v("kst ContentTable: esd_content - title"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("title"))
                        ));
                Log.v("kst ContentTable: esd_content - headline"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("headline"))
                        ));
                Log.v("kst ContentTable: esd_content - description"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("description"))
                        ));

                cursor.moveToNext();
            }
        }
        else {
            Log.v("kst ContentTable: esd_content"
                    , String.valueOf("No data"));
        }
        cursor.close();
    }
}
