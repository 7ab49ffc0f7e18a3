/*
 * Checks three settings rules by calling the app's code directly: which reminders get an alarm and
 * when it fires, how the brightness seek bar maps onto window brightness and back, and how marking
 * up to a date fills the read table and writes one backup file per marked day. Only the brightness
 * test goes through the Settings screen. The reminder and marking tests open the database
 * themselves before using the table helpers. The alarm and time helpers come from the shared base
 * class.
 */
package kst.dailytext2017.settings;

import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import kst.dailytext2017.Constants;
import kst.dailytext2017.NotificationReminderActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.database.ReminderTable;
import kst.jwutils.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the settings jobs rest on: reminder times, the brightness range, marking up to a date. */
public class SettingsRulesTest extends SettingsTestCase {

    @Test
    public void setReminderSchedulesTheNextOccurrenceOfActiveRemindersOnly() {
        DBQuery.getInstance(app, true);
        // Reminder 1 is not yet active in a fresh database, so this call must leave no live alarm
        // for it.
        NotificationReminderActivity.setReminder(app, 1);
        assertTrue(alarms(1).isEmpty());

        // 23:59 is still ahead today (but in its own minute), 00:00 has passed and is tomorrow's.
        ReminderTable.update(1, 23, 59);
        ReminderTable.updateActive(1, true);
        ReminderTable.update(2, 0, 0);
        ReminderTable.updateActive(2, true);
        // Taken before scheduling, so the expected times are worked out from a moment no later
        // than the one the app used.
        long now = System.currentTimeMillis();
        NotificationReminderActivity.setReminder(app, 1);
        NotificationReminderActivity.setReminder(app, 2);
        assertEquals(next(23, 59, now), alarms(1).get(0).triggerAtTime);
        assertEquals(next(0, 0, now), alarms(2).get(0).triggerAtTime);

        // A reminder already set keeps its time; a missed one waits for tomorrow even if its time
        // is still ahead today.
        ReminderTable.update(2, 6, 0);
        NotificationReminderActivity.setReminder(app, 2);
        assertEquals(next(0, 0, now), alarms(2).get(0).triggerAtTime);
        // Cancelling first removes the live alarm, so the next call is not the already-set case
        // that kept 00:00. With the extra true argument the test expects exactly one day after
        // today's 23:59.
        NotificationReminderActivity.cancelReminder(app, 1);
        NotificationReminderActivity.setReminder(app, 1, true);
        assertEquals(at(23, 59, now) + DAY, alarms(1).get(0).triggerAtTime);
    }

    @Test
    public void screenBrightnessMapsTheSeekBarOnto15To100PercentAndBack() {
        // The test's values fit brightness = 0.15 + 0.85 × progress / 100, so progress 20 gives
        // 0.15 + 0.17 = 0.32, as asserted further down.
        assertEquals(0.15f, ScreenBrightnessDialog.newValueFromNewRange(0), 1e-6f);
        assertEquals(1f, ScreenBrightnessDialog.newValueFromNewRange(100), 1e-6f);

        // The stored default 0.5 is shown as 41 of 100.
        prefs().edit().putBoolean("screen_brightness", true).commit();
        openSettings();
        // Working back, (0.5 − 0.15) / 0.85 × 100 ≈ 41.2, which is shown as 41.
        assertEquals("On, 41", summary("key_screen_brightness"));
        click("key_screen_brightness");
        ScreenBrightnessDialog dialog = (ScreenBrightnessDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.getCustomView().findViewById(R.id.screen_brightness_seek_bar);
        assertEquals(41, bar.getProgress());
        bar.setProgress(0);
        // Moving the bar previews the brightness on the dialog's own window before anything is
        // saved.
        assertEquals(0.15f, dialog.getWindow().getAttributes().screenBrightness, 1e-6f);
        bar.setProgress(20);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the work posted by the button run before the preferences and the summary are read.
        idle();
        assertEquals(0.32f, prefs().getFloat("screen_brightness_value", 0), 1e-6f);
        assertEquals("On, 20", summary("key_screen_brightness"));
    }

    @Test
    public void updateMarkAsReadUntilDateMarksFromTheFirstDayThroughTheDateWithBackups() {
        DBQuery.getInstance(app, true);
        String[] fields = {"marked"};
        String[] values = {"1"};
        // A date before the first day marks nothing and must not create backups. count treats a
        // missing folder as zero files.
        MarkedAsReadTable.updateMarkAsReadUntilDate("2016-12-31", fields, values);
        assertEquals(0, MarkedAsReadTable.selectIsMarkedByDate("2017-01-01"));
        File folder = new File(Files.getSourceFolder(Constants.SD_CARD_MARKED_AS_READ_PATH));
        assertEquals(0, count(folder));

        MarkedAsReadTable.updateMarkAsReadUntilDate("2017-01-02", fields, values);
        assertEquals(1, MarkedAsReadTable.selectIsMarkedByDate("2017-01-01"));
        assertEquals(1, MarkedAsReadTable.selectIsMarkedByDate("2017-01-02"));
        assertEquals(0, MarkedAsReadTable.selectIsMarkedByDate("2017-01-03"));
        // The "yrt" row is not reached by marking up to a date and stays unmarked.
        assertEquals(0, MarkedAsReadTable.selectIsMarkedByDate("yrt"));
        String uuid = uuid("2017-01-01");
        String[] names = folder.list();
        // File.list gives no order, so the names are sorted before comparing. Each backup is named
        // by its date and that day's uuid.
        Arrays.sort(names);
        assertEquals(Arrays.asList("2017-01-01-" + uuid + ".json", "2017-01-02-" + uuid("2017-01-02") + ".json"),
                Arrays.asList(names));

        // Marking again keeps the day's uuid, so its backup file is rewritten, not doubled.
        MarkedAsReadTable.updateMarkAsReadUntilDate("2017-01-01", fields, values);
        assertEquals(uuid, uuid("2017-01-01"));
        assertEquals(2, count(folder));
    }

    private static int count(File folder) {
        String[] names = folder.list();
        // File.list returns null when the folder does not exist or is not a directory.
        return names == null ? 0 : names.length;
    }

    private static String uuid(String date) {
        Cursor row = MarkedAsReadTable.selectByDate(date);
        // Assumes the date has a row. The cursor is closed before returning so that none stays
        // open.
        row.moveToFirst();
        String uuid = row.getString(row.getColumnIndex("uuid"));
        row.close();
        return uuid;
    }
}
