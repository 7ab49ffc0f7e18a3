/*
 * Holds the single SQLiteDatabase handle and default language code that every table class reaches
 * through static methods. Each construction replaces mDB with a writable or readable database, so
 * the latest one sets the access mode for all tables.
 */
package kst.dailytext2017.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class DBQuery {
	public static SQLiteDatabase mDB;
    public static String mLangCodeSelected1;

	public static DBQuery getInstance(Context context, boolean bolInsert) {
		DBQuery dbQuery = new DBQuery(context, bolInsert);
        // mDB is set by the constructor first, because InfoTable.select needs it. When
        // 'lang_code_selected_1' is absent, select returns '' and 'lang_code_1' is used.
        mLangCodeSelected1 = InfoTable.select("lang_code_selected_1");
        if("".equals(mLangCodeSelected1)) {
            mLangCodeSelected1 = InfoTable.select("lang_code_1");
        }

        return dbQuery;
	}

	public DBQuery(Context context, boolean bolInsert) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);

		if(bolInsert)
			mDB = helper.getWritableDatabase();
		else
			mDB = helper.getReadableDatabase();
	}

	public SQLiteDatabase getDB() {
		return mDB;
	}

    /**
     * Must be paired with endTransaction, which always marks success, so every change made in
     * between commits.
     */
    public void beginTransaction() {
        mDB.setLockingEnabled(false);
        mDB.beginTransaction();
    }

    public void endTransaction() {
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
        mDB.setLockingEnabled(true);
    }

    /**
     * Returns null if the query throws, e.g. for a missing table; the cursor is closed on every
     * path.
     */
    public static List<String> getColumns(SQLiteDatabase db, String table_name) {
        List<String> ar = null;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery( "SELECT * FROM " + table_name + " LIMIT 1", null );

            if ( null!=cursor ) {
                ar = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ar;
    }

    /**
     * e.g. ['a','b','c'] with ',' gives 'a,b,c'; an empty list gives ''.
     */
    public static String join(List<String> list, String delim) {
        StringBuilder sb = new StringBuilder();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) { sb.append(delim); }

            sb.append(list.get(i));
        }

        return sb.toString();
    }
}
