package kst.dailytext2017.settings;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import kst.dailytext2017.AppTestCase;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.NotificationReminderBackgroundService;
import kst.dailytext2017.R;
import kst.dailytext2017.database.DBQuery;

import static org.robolectric.Shadows.shadowOf;

/** What the settings tests share: the screen as the app opens it, and what it leaves behind. */
abstract class SettingsTestCase extends AppTestCase {

    static final long DAY = 24L * 60 * 60 * 1000;

    SettingsActivity activity;
    SettingsFragment fragment;

    /** Settings as the app opens it, after MainActivity has opened the database. */
    void openSettings() {
        DBQuery.getInstance(app, true);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    @SuppressWarnings("unchecked")
    <T extends Preference> T pref(String key) {
        return (T) fragment.findPreference(key);
    }

    String summary(String key) {
        return String.valueOf(pref(key).getSummary());
    }

    void click(String key) {
        pref(key).performClick();
        idle();
    }

    /** Picks an entry of a list preference in the dialog its click opens. */
    void choose(String key, int index) {
        click(key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** The activity started last; the earlier ones are dropped. */
    Intent lastStarted() {
        Intent last = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return last;
    }

    MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static String pageHtml(MainActivity main) {
        WebView page = main.findViewById(R.id.webview_content);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** Alarms whose PendingIntent is still live (Android drops an alarm when its intent is cancelled). */
    List<ScheduledAlarm> alarms(int reminderType) {
        List<ScheduledAlarm> found = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (!shadowOf(alarm.operation).isCanceled() && reminderType
                    == intent.getIntExtra(NotificationReminderBackgroundService.REMINDER_TYPE, 0)) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Today at hour:minute. */
    static long at(int hour, int minute, long now) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(now);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** The first moment at hour:minute that is not before now. */
    static long next(int hour, int minute, long now) {
        long today = at(hour, minute, now);
        return today < now ? today + DAY : today;
    }
}
