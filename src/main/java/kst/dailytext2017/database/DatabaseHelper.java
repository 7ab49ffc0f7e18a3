/*
 * Opens one SQLite database shared by the whole process and hands schema work to the table
 * classes. On first creation each table's onCreate runs. When the stored version differs, each
 * table's onUpgrade receives both numbers and decides what to change. getInstance builds the
 * helper lazily from the application context.
 */
package kst.dailytext2017.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One open helper for the whole app; every table class creates and upgrades its own table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dailytext2017.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database opens,
     * passing the old and new versions, for example 3 and 4.
     */
    private static final int DATABASE_VERSION = 4;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling this at once cannot build two helpers. Holding the
     * application context keeps the singleton from keeping an activity alive.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in this order and upgraded in the same order below, so a new table
        // class needs a call in both methods.
        InfoTable.onCreate(db);
        ContentTable.onCreate(db);
        ContentExractedTable.onCreate(db);
        TextTable.onCreate(db);
        NotesTable.onCreate(db);
        IssuesTable.onCreate(db);
        LanguagesTable.onCreate(db);
        MarkedAsReadTable.onCreate(db);
        ReminderTable.onCreate(db);
        WidgetsTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        InfoTable.onUpgrade(db, oldVersion, newVersion);
        ContentTable.onUpgrade(db, oldVersion, newVersion);
        ContentExractedTable.onUpgrade(db, oldVersion, newVersion);
        TextTable.onUpgrade(db, oldVersion, newVersion);
        NotesTable.onUpgrade(db, oldVersion, newVersion);
        IssuesTable.onUpgrade(db, oldVersion, newVersion);
        LanguagesTable.onUpgrade(db, oldVersion, newVersion);
        MarkedAsReadTable.onUpgrade(db, oldVersion, newVersion);
        ReminderTable.onUpgrade(db, oldVersion, newVersion);
        WidgetsTable.onUpgrade(db, oldVersion, newVersion);
    }
}
