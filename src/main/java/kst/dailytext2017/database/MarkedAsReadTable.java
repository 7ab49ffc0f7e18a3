/*
 * Stores a per-date "marked" flag together with a uuid, creation and update times in seconds, and
 * a change counter. onCreate and deleteAll fill the table with empty placeholder rows, one per
 * listed day of 2017 plus one "yrt" row, so later writes update existing rows rather than insert
 * new ones. updateByDate is the main entry point: it finds the row for a date, gives it a uuid if
 * it has none, then hands off to updateByUuid, which stamps date_updated and bumps counter.
 * updateMarkAsReadUntilDate repeats this for each day from 1 January 2017 to a given date and
 * passes each date to MarkedAsRead.saveToFile.
 */
package kst.dailytext2017.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kst.dailytext2017.backup.MarkedAsRead;
import kst.jwutils.CalendarLocale;
import kst.jwutils.DateUtils;
import kst.jwutils.Utils;

public class MarkedAsReadTable extends DBQuery
{
    private static final String DB_TABLE = "esd_marked_as_read";
	
	/**
	 * Columns use the alias "m"; the selects here name the table "esd_marked_as_read m".
	 */
	static private final String[] markedAsReadColumns = {
			"m._id",
			"m.uuid",
			"m.date_created",
			"m.date_updated",
			"m.marked",
			"m.counter",
			"m.date"
	};

	public MarkedAsReadTable(Context context, boolean writeable)
	{
		super(context, writeable);
	}

    public static void onCreate(SQLiteDatabase db)
    {
        // Adopts the helper's database only when no shared handle is set; the seeding below writes
        // through mDB.
        if (mDB == null) mDB = db;

        // date has no unique constraint. updateByDate acts on the first row that matches a
        // date.
        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                + ", uuid TEXT"
                + ", date_created INTEGER"
                + ", date_updated INTEGER"
                + ", marked INTEGER"
                + ", counter INTEGER"
                + ", date TEXT "
                + ")");

        // Seeds one placeholder row for each day that DateUtils lists between 2017-01-01 and
        // 2017-12-31, plus one for the string "yrt".
        List<String> days = DateUtils.getListOfDaysBetweenTwoDates(new int[]{2017, 1, 1}, new int[]{2017, 12, 31});
        days.add("yrt");
        for (String day: days) {
            insertPrepareDate(day);
        }
    }

    /**
     * No schema or data change at any version; the method only adopts the database handle.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (mDB == null) mDB = db;
    }

	/**
	 * Only prepare the row for the date, without any data.
	 * 
	 * @return the empty uuid, or null on error.
	 */
	public static String insertPrepareDate(String date)
	{
		// A placeholder row has uuid "" and zeros in every number column, which is the state
		// updateByDate detects and fills in.
		return insert("", 0, 0, 0, 0, date);
	}

	/**
	 * Insert data for specific date.
	 * 
	 * @return uuid null if error or uuid if success.
	 */
	public static String insert(String uuid, int date_created, int date_updated, int marked, int counter, String date)
	{
		ContentValues newData = new ContentValues();
		newData.put("uuid", uuid);
		newData.put("date_created", date_created);
		newData.put("date_updated", date_updated);
		newData.put("marked", marked);
		newData.put("counter", counter);
		newData.put("date", date);

        long id = mDB.insert(DB_TABLE, null, newData);
		// SQLiteDatabase.insert returns -1 on failure, so id <= 0 maps to null; otherwise the
		// caller's uuid is echoed back, which is "" for a placeholder.
		return (id <= 0) ? null : uuid;
	}

	/**
	 * @return int the number of updated rows.
	 */
	public static int updateByUuid(String uuid, String[] columns, String[] values)
	{
		ContentValues newData = new ContentValues();
		int i = 0;
		long date_updated = 0;
		// if date_updated not in the columns
		int insert_current_date = 1;
		// A caller-supplied date_updated must parse as a long or Long.parseLong throws. Supplying
		// it turns the write into a conditional one, described below.
		for (String value : columns)
		{
			if ("date_updated".equals(value))
			{
				date_updated = Long.parseLong(values[i]);
				insert_current_date = 0;
			}
			newData.put(value, values[i]);
			i++;
		}

		String where;
		String[] args = new String[] { uuid };
		if (insert_current_date == 1)
		{
			newData.put("date_updated", Utils.getCurrentDateTimeInSecond());
			where = " uuid=? ";
		}
		else
		{
			// only overwrite rows older than the given date_updated
			where = " uuid=?  AND date_updated<? ";
			args = new String[] { uuid, String.valueOf(date_updated) };
		}

		// The stored counter plus one overrides any counter in columns, since ContentValues.put
		// replaces the earlier entry. It is computed even when the where clause then matches no
		// row.
		newData.put("counter", (selectCounter(uuid) + 1));
		return mDB.update(DB_TABLE, newData, where, args);
	}

	/**
	 * Targets only the row for the date whose uuid is still "", so a uuid that is already assigned
	 * is never replaced here. Returns the number of rows changed.
	 */
	private static int updateUuidByDate(String date, String uuid)
	{
		int res;
		String where = " date=? AND uuid=? ";
		String[] args = { date, "" };
		ContentValues newData = new ContentValues();
		newData.put("uuid", uuid);

        res = mDB.update(DB_TABLE, newData, where, args);

		return res;
	}

	/**
	 * Returns 0 when the date has no row. date_created is set to the current time
	 * only when neither the stored row nor the caller supplies one. A date_created value must
	 * parse as an int.
	 */
	public static int updateByDate(String date, String[] columns, String[] values)
	{
		int res = 0;
		Cursor c = selectByDate(date);
		List<String> cols = new ArrayList<String>();
		List<String> vals = new ArrayList<String>();
		String uuid = "";
		int date_created = 0;
		// Copies every pair and remembers the caller's uuid and date_created; a date_created value
		// that is not an int makes Integer.parseInt throw.
		for (int i = 0; i < columns.length; i++)
		{
			if ("uuid".equals(columns[i])) uuid = values[i];
			if ("date_created".equals(columns[i])) date_created = Integer.parseInt(values[i]);
			cols.add(columns[i]);
			vals.add(values[i]);
		}
		// The select has LIMIT 1, so the count is 0 or 1, and a date with no row returns 0 without
		// writing anything.
		if (c.getCount() == 1)
		{
			c.moveToFirst();

			String real_saved_uuid = c.getString(c.getColumnIndex("uuid"));
			int date_created_from_db = c.getInt(c.getColumnIndex("date_created"));
			// For example, a stored 0 with no caller value appends the current time in seconds as
			// date_created.
			if (date_created_from_db == 0 && date_created == 0)
			{
				int current_time_in_seconds = (int) Utils.getCurrentDateTimeInSecond();
				cols.add("date_created");
				vals.add(current_time_in_seconds + "");
			}
			String[] col = new String[cols.size()];
			String[] val = new String[vals.size()];
			cols.toArray(col);
			vals.toArray(val);

			// give a prepared row its uuid before updating it
			if ("".equals(real_saved_uuid))
			{
				// A placeholder row takes the caller's uuid, or a random one when none was given;
				// an existing uuid always wins over the caller's.
				uuid = "".equals(uuid) ? Utils.randomUUID() : uuid;
				updateUuidByDate(date, uuid);
			}
			else
			{
				uuid = real_saved_uuid;
			}

			// updateByUuid matches rows by uuid, so it runs only once a uuid is known.
			if (!"".equals(uuid))
			{
				res = updateByUuid(uuid, col, val);
			}
		}
		c.close();
		return res;
	}
	
	/**
	 * The range always starts at 1 January 2017 and ends at the date that CalendarLocale.getDate
	 * parses from the argument. For each day, the database row is updated before
	 * MarkedAsRead.saveToFile runs for that date.
	 */
	public static void updateMarkAsReadUntilDate(String date, String[] columns, String[] values) {
		
		int[] start_date		= {2017, 1, 1};
		int[] year_month_day	= CalendarLocale.getDate(date);
		List<String> days 		= DateUtils.getListOfDaysBetweenTwoDates(start_date, year_month_day);
		for (String dateFromList: days) {
			Log.v("kst " + MarkedAsReadTable.class.getSimpleName(), "updateMarkAsReadUntilDate > dateFromList: " + dateFromList);
			updateByDate(dateFromList, columns, values);
			MarkedAsRead.saveToFile(dateFromList);
		}
	}

	/**
	 * Returns the marked value for uuid, or 0 when no row has that uuid.
	 */
	public static int selectIsMarkedByUuid(String uuid)
	{
		int isMarked = 0;
		Cursor c = selectByUuid(uuid);
		if (c.getCount() == 1)
		{
			c.moveToFirst();
			isMarked = c.getInt(c.getColumnIndex("marked"));
		}
		c.close();
		return isMarked;
	}

	/**
	 * Returns at most one row (LIMIT 1); the caller closes the cursor.
	 */
	public static Cursor selectByUuid(String uuid)
	{
		String[] args = { uuid };
        return mDB.query(
				DB_TABLE + " m ", markedAsReadColumns,
				" m.uuid=? ",
				args, null, null, null, "1");
	}

	/**
	 * Returns the marked value stored for the date, or 0 when the date has no row.
	 */
	public static int selectIsMarkedByDate(String date)
	{
		int isMarked = 0;
		Cursor c = selectByDate(date);
		if (c.getCount() == 1)
		{
			c.moveToFirst();
			isMarked = c.getInt(c.getColumnIndex("marked"));
		}
		c.close();
		return isMarked;
	}

	/**
	 * Returns at most one row for the date (LIMIT 1); the caller closes the cursor.
	 */
	public static Cursor selectByDate(String date)
	{
		String[] args = { date };
        return mDB.query(
				DB_TABLE + " m ", markedAsReadColumns,
				" m.date=? ",
				args, null, null, null, "1");
	}

	/**
	 * Reads counter for uuid from the unaliased table, returning 0 when no row matches.
	 */
	public static int selectCounter(String uuid)
	{
		int counter = 0;
		String[] columns = { "counter" };
		String where = " uuid=? ";
		String[] args = { uuid };
        Cursor c = mDB.query(DB_TABLE, columns, where, args, null, null, null, "1");
		if (c.getCount() == 1)
		{
			c.moveToFirst();
			counter = c.getInt(c.getColumnIndex("counter"));
		}
		c.close();
		return counter;
	}
	
	/**
	 * Deletes every row and then reseeds the same placeholders as onCreate, so updateByDate can
	 * find rows for those dates again.
	 */
	public static void deleteAll() {
        mDB.delete(DB_TABLE, null, null);
        List<String> days = DateUtils.getListOfDaysBetweenTwoDates(new int[]{2017, 1, 1}, new int[]{2017, 12, 31});
        days.add("yrt");
        for (String day: days) {
            insertPrepareDate(day);
        }
    }

	/**
	 * Verbose debug dump of every row: a separator line, uuid with date, then created, updated,
	 * marked and counter, or "No data" for an empty table.
	 */
	public static void logAll()
	{
        Cursor c = mDB.query(
				DB_TABLE + " m ", markedAsReadColumns, null, null, null, null, null);
		if (c.getCount() >= 1)
		{
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				Log.v("kst " + MarkedAsReadTable.class.getSimpleName() + ": " + DB_TABLE, String.valueOf("-----------------------------------"));
				Log.v("kst " + MarkedAsReadTable.class.getSimpleName() + ": uuid - date: ", String.valueOf(c.getString(c.getColumnIndex("uuid")) + " - " + c.getString(c.getColumnIndex("date"))));
				Log.v("kst " + MarkedAsReadTable.class.getSimpleName() + ": created - updated - marked - counter:", String.valueOf(c.getInt(c.getColumnIndex("date_created")) + " - " + c.getInt(c.getColumnIndex("date_updated")) + " - " + c.getInt(c.getColumnIndex("marked")) + " - "
						+ c.getInt(c.getColumnIndex("counter"))));
				c.moveToNext();
			}
		}
		else
		{
			Log.v("kst " + MarkedAsReadTable.class.getSimpleName() + ": " + DB_TABLE, String.valueOf("No data"));
		}
		c.close();
	}

}
