/*
 * Drives each settings entry the way a user does: open the Settings activity, click or choose a
 * preference, let the main looper run, then check the summary, the stored preference, database
 * rows, alarms or the activity started. Entries that open another screen are followed into that
 * screen to check that it starts as asked. The screen-on, brightness and orientation settings are
 * checked twice: on the Settings window at once, and on a MainActivity started afterwards. The
 * clicking, choosing and reading helpers come from the shared base class; clickClosingSettings and
 * keepsScreenOn are the local ones.
 */
package kst.dailytext2017.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.TwoStatePreference;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import kst.dailytext2017.Constants;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.NotificationReminderReceiver;
import kst.dailytext2017.R;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.MarkedAsReadTable;
import kst.dailytext2017.database.ReminderTable;
import kst.dailytext2017.languages.LanguagesActivity;
import kst.jwutils.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs, run as the user runs them: from the Settings screen the app opens. */
public class SettingsTest extends SettingsTestCase {

    @Test
    public void manageLanguagesListsTheDownloadedOnesAndOpensTheListFromSettings() {
        parseLanguage("E");
        parseLanguage("X");
        openSettings();
        // The summary joins the names of the parsed languages with a comma, in the order they were
        // parsed.
        assertEquals("English, Deutsch", summary("key_manage_languages"));

        Intent intent = clickClosingSettings("key_manage_languages", LanguagesActivity.class);

        // Starting the languages screen from the captured intent shows that it does not finish at
        // once and that it offers the up button.
        LanguagesActivity languages = Robolectric.buildActivity(LanguagesActivity.class, intent).setup().get();
        assertFalse(languages.isFinishing());
        assertTrue((languages.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void fontSizeShowsBothSizesAndOpensTheFontSizeMode() {
        // Distinct portrait and landscape sizes show that both values reach the two-line summary.
        prefs().edit().putInt("font_size_portrait", 4).putInt("font_size_landscape", 6).commit();
        parseLanguage("E");
        openSettings();
        assertEquals("Portrait: 4\nLandscape: 6", summary("key_font_size"));

        Intent intent = clickClosingSettings("key_font_size", MainActivity.class);

        // The font-size action mode locks the drawer while it is open.
        DrawerLayout drawer = startMain(intent).findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void fontTypeChosenInTheListIsStoredAndUsedByThePages() {
        // Starting from 2 proves the summary follows the stored index before any choice is made.
        prefs().edit().putInt("font_type", 2).commit();
        parseLanguage("E");
        openSettings();
        assertEquals("Monospace", summary("key_font_type"));

        // The stored value is the chosen list position, here 1. Pages built afterwards carry the
        // matching CSS font family.
        choose("key_font_type", 1);
        assertEquals("Serif", summary("key_font_type"));
        assertEquals(1, prefs().getInt("font_type", -1));
        assertTrue(pageHtml(startMain(new Intent())).contains("font-family:serif;"));
    }

    @Test
    public void markAsReadUntilTodayMarksEveryDayWithBackupsAndTheSwitchTurnsMarksOff() throws Exception {
        parseLanguage("E");
        openSettings();
        click("key_mark_as_read_until_today");
        // Two dialogs appear in turn: the confirmation, then a separate progress dialog while the
        // marking runs.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(ask, progress);
        // The marking does not finish within one idle. The loop therefore polls for up to 60
        // seconds, sleeping 20 ms and running the main looper each round so that the dialog can
        // close.
        long end = System.currentTimeMillis() + 60000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(progress.isShowing());

        // Today is past 2017, so all 365 days and "yrt" are marked; each day has its backup.
        Cursor marked = DBQuery.mDB.rawQuery(
                "SELECT COUNT(*) FROM esd_marked_as_read WHERE marked = ?", new String[]{"1"});
        marked.moveToFirst();
        assertEquals(366, marked.getInt(0));
        marked.close();
        // There is one file per marked day and none for the "yrt" row, hence 365 files against the
        // 366 rows counted above.
        File[] backups = new File(Files.getSourceFolder(Constants.SD_CARD_MARKED_AS_READ_PATH)).listFiles();
        assertEquals(365, backups.length);

        // The switch starts on. One click turns marks off, and a fresh MainActivity then hides
        // both the floating button and the icons in the page HTML.
        assertTrue(this.<TwoStatePreference>pref("key_mark_as_read_on").isChecked());
        click("key_mark_as_read_on");
        assertFalse(prefs().getBoolean("marked_as_read_on", true));
        MainActivity main = startMain(new Intent());
        assertEquals(View.GONE, main.findViewById(R.id.fab_item_marked_as_read).getVisibility());
        assertFalse(pageHtml(main).contains("mark-as-read-icon"));
    }

    @Test
    public void markAsReadUntilADateLeavesNoCursorOpen() {
        DBQuery.getInstance(app, true);
        // Open cursors are counted before and after, so any cursor the call leaves open shows up
        // as a difference.
        long open = openCursors();
        MarkedAsReadTable.updateMarkAsReadUntilDate("2017-01-03", new String[]{"marked"}, new String[]{"1"});
        assertEquals(open, openCursors());
    }

    @Test
    public void reminderSwitchSchedulesTheAlarmAndThePickedTimeReschedulesIt() {
        openSettings();
        click("key_reminder_1_on");
        assertTrue(prefs().getBoolean("reminder_1_on", false));
        // The switch both stores the preference and activates the table row. The new alarm fires
        // at the next 07:00, the starting time, and is aimed at the reminder receiver.
        assertEquals(1, ReminderTable.selectActiveReminder(1).getCount());
        List<ScheduledAlarm> alarms = alarms(1);
        assertEquals(1, alarms.size());
        assertEquals(next(7, 0, System.currentTimeMillis()), alarms.get(0).triggerAtTime);
        assertEquals(NotificationReminderReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        click("key_reminder_1_timepicker");
        // The picker is a fragment found by its tag, not a dialog, so it is fetched from the
        // activity's non-support fragment manager.
        TimePickerDialog picker = (TimePickerDialog)
                activity.getFragmentManager().findFragmentByTag("tagReminder1TimepickerDialog");
        RadialPickerLayout dial = picker.getView().findViewById(R.id.mdtp_time_picker);
        assertEquals(7, dial.getHours());
        // The user turns the dial to 08:30 and presses OK.
        dial.setTime(new Timepoint(8, 30));
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        idle();
        assertEquals("Reminder time: 08:30", summary("key_reminder_1_timepicker"));
        Cursor row = ReminderTable.selectReminder(1);
        row.moveToFirst();
        // The row keeps the time as zero-padded HH:mm text.
        assertEquals("08:30", row.getString(row.getColumnIndex("time")));
        row.close();
        alarms = alarms(1);
        // There is still exactly one live alarm: the new time replaces the old one rather than
        // adding a second.
        assertEquals(1, alarms.size());
        assertEquals(next(8, 30, System.currentTimeMillis()), alarms.get(0).triggerAtTime);

        click("key_reminder_1_on");
        assertFalse(prefs().getBoolean("reminder_1_on", true));
        assertEquals(0, ReminderTable.selectActiveReminder(1).getCount());
        // Turning the switch off must leave neither an active row nor a live alarm.
        assertTrue(alarms(1).isEmpty());
    }

    @Test
    public void screenOnBrightnessAndOrientationApplyAtOnceAndWhenMainActivityStarts() {
        parseLanguage("E");
        openSettings();
        click("key_screen_on");
        assertTrue(prefs().getBoolean("screen_on", false));
        // Screen-on and orientation take effect on the Settings window at once, not only on the
        // next start.
        assertTrue(keepsScreenOn(activity.getWindow()));
        // Index 2 of the orientation list is stored as 2 and maps to landscape.
        choose("key_list_screen_orientation", 2);
        assertEquals(2, prefs().getInt("screen_orientation", 0));
        assertEquals("Landscape", summary("key_list_screen_orientation"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Brightness: the check box and the seek bar preview on the dialog's window; Set keeps it.
        click("key_screen_brightness");
        ScreenBrightnessDialog dialog = (ScreenBrightnessDialog) ShadowDialog.getLatestDialog();
        CheckBox enabled = dialog.getCustomView().findViewById(R.id.chb_screen_brightness);
        assertFalse(enabled.isChecked());
        enabled.performClick();
        // Ticking the box previews the stored default 0.5 before the bar moves.
        assertEquals(0.5f, dialog.getWindow().getAttributes().screenBrightness, 0f);
        ((SeekBar) dialog.getCustomView().findViewById(R.id.screen_brightness_seek_bar)).setProgress(100);
        assertEquals(1f, dialog.getWindow().getAttributes().screenBrightness, 0f);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("screen_brightness", false));
        assertEquals(1f, prefs().getFloat("screen_brightness_value", 0), 0f);
        assertEquals("On, 100", summary("key_screen_brightness"));
        // Set also applies the brightness to the Settings window itself.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Cancel leaves what was set.
        click("key_screen_brightness");
        ScreenBrightnessDialog again = (ScreenBrightnessDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) again.getCustomView().findViewById(R.id.chb_screen_brightness)).performClick();
        again.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertFalse(again.isShowing());
        assertTrue(prefs().getBoolean("screen_brightness", false));
        assertEquals("On, 100", summary("key_screen_brightness"));

        // A fresh MainActivity reads all three settings when it starts.
        MainActivity main = startMain(new Intent());
        assertTrue(keepsScreenOn(main.getWindow()));
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        click("key_screen_on");
        assertFalse(prefs().getBoolean("screen_on", true));
        assertFalse(keepsScreenOn(activity.getWindow()));
    }

    @Test
    public void aboutShowsTheVersionAndFacebookOpensTheAppOrTheWebPage() {
        openSettings();
        assertEquals("Current version: 1.0", summary("key_about"));

        click("key_facebook");
        // Before any package is installed, the click opens an https web link.
        Intent web = lastStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the package named here is installed, the same click opens an fb: link instead.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        click("key_facebook");
        assertEquals("fb", lastStarted().getData().getScheme());
    }

    /** Clicks an item that opens another screen and closes Settings; returns what it started. */
    private Intent clickClosingSettings(String key, Class<?> opened) {
        click(key);
        // lastStarted drops the earlier started intents, so only the final one is checked.
        Intent intent = lastStarted();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    private static boolean keepsScreenOn(Window window) {
        // Tests the keep-screen-on bit in the window's layout flags.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
