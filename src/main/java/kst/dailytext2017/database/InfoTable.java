/*
 * Stores settings as key/value text rows in esd_info, working on the shared static mDB from
 * DBQuery. insert deletes all rows for a key before adding one, while update and updateByValue
 * change rows in place and add nothing when no row matches. select returns the newest value for a
 * key, or an empty string when the key is absent; DBQuery.getInstance and ContentTable treat that
 * empty string as "not set".
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class InfoTable extends DBQuery {
    public static final String DB_TABLE_INFO = "esd_info";
    private static final String[] infoColumns = new String[] {
            "i._id",
            "i.key",
            "i.value"
    };

    public InfoTable(Context context, boolean bolInsert) {
        super(context, bolInsert);
    }

    public static void onCreate(SQLiteDatabase database) {
        if(mDB == null) mDB = database;

        mDB.execSQL("CREATE TABLE IF NOT EXISTS esd_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT )");
    }

    public static void onUpgrade(SQLiteDatabase database, int version_old, int version_new) {
        if(mDB == null) mDB = database;
    }

    /**
     * Deletes, then inserts, so a later select sees a single row; the two steps are separate
     * statements with no transaction here.
     */
    public static void insert(String key, String value) {
        delete(key);

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        mDB.insert(DB_TABLE_INFO, null, values);
    }

    /**
     * Rewrites every row with this key to the new value; if the key is missing the table stays
     * unchanged, unlike insert.
     */
    public static void update(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        String[] args = {key};

        mDB.update(DB_TABLE_INFO, values, " key=? ", args);
    }

    /**
     * Changes every row holding old_value, whatever its key, e.g. two keys both set to 'en' both
     * get new_value.
     */
    public static void updateByValue(String old_value, String new_value) {
        ContentValues values = new ContentValues();
        values.put("value", new_value);
        String[] args = {old_value};

        mDB.update(DB_TABLE_INFO, values, " value=? ", args);
    }

    /**
     * Orders by _id DESC with LIMIT 1, so if a key has duplicates the most recently inserted value
     * is returned.
     */
    public static String select(String key) {
        String value = "";
        String[] args = {key};
        Cursor cursor = mDB.query(DB_TABLE_INFO + " i", new String[]{"i.value"}, " i.key=? ", args
                , null, null, " i._id DESC ", "1");

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex("value"));
        }

        cursor.close();

        return value;
    }

    /**
     * Maps 2 and 3 to lang_code_2 and lang_code_3; any other number, including 1, 0 or 4, keeps
     * the lang_code_1 value read first.
     */
    public static String selectCurrentLangCode(int lang_num) {
        String lang_code = select("lang_code_1");

        switch(lang_num) {
            case 2:
                lang_code = select("lang_code_2");
                break;
            case 3:
                lang_code = select("lang_code_3");
                break;
        }

        return lang_code;
    }

    public static void deleteAll() {
        mDB.delete(DB_TABLE_INFO, null, null);
    }

    /**
     * Removes every row with this key.
     */
    public static void delete(String key) {
        String[] args = {key};
        mDB.delete(DB_TABLE_INFO, " key=? ", args);
    }

    /**
     * Logs every row with the key, unordered, so duplicates show up here even though select
     * returns only one.
     */
    public static void logOneInfo(String key) {
        String where = " i.key=? ";
        String[] args = {key};
        Cursor cursor = mDB.query(DB_TABLE_INFO + " i"
                , new String[]{"i.key", "i.value"}
                , where, args, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            Log.v("kst InfoTable: esd_info"
                    , String.valueOf("-----------------------------------"));

            while (cursor.isAfterLast() == false) {
                Log.v("kst InfoTable: esd_info - key: value"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("key"))
                                + ": " + cursor.getString(
                                cursor.getColumnIndex("value"))
                        ));

                cursor.moveToNext();
            }
        }
        else {
            Log.v("kst InfoTable: esd_info"
                    , String.valueOf("No data"));
        }
        cursor.close();
    }

    /**
     * Logs every key/value pair in table order, or 'No data' when the table is empty.
     */
    public static void logAllInfo() {
        Cursor cursor = mDB.query(DB_TABLE_INFO + " i", infoColumns, null, null,
                null, null, null);
        if (cursor.getCount() < 1) // information table is empty
        {
            Log.v("kst InfoTable: esd_info"
                    , String.valueOf("No data"));
        }
        else
        {
            cursor.moveToFirst();

            Log.v("kst InfoTable: esd_info"
                    , String.valueOf("-----------------------------------"));

            while (cursor.isAfterLast() == false) {

                Log.v("kst InfoTable: esd_info - key: value"
                        , String.valueOf(cursor.getString(
                                cursor.getColumnIndex("key"))
                                + ": " + cursor.getString(
                                cursor.getColumnIndex("value"))
                        ));

                cursor.moveToNext();
            }
        }
        cursor.close();
    }

}
