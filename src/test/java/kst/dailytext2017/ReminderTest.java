/*
 * Checks the daily reminder chain against Robolectric's alarm and notification shadows. setUp
 * switches both reminders on and schedules them, and each test fires reminder 1's alarm and
 * follows what results: a service start, a notification, or an activity opened from it. Alarms are
 * told apart by their PendingIntent request code, which equals the reminder type. Expected trigger
 * times are counted here: today at hour:minute, or one day later once that time has passed.
 */
package kst.dailytext2017;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.ReminderTable;
import kst.jwutils.CalendarLocale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily reminder: the alarm NotificationReminderActivity.setReminder schedules fires
 * NotificationReminderReceiver, which starts NotificationReminderBackgroundService; the service posts
 * today's text as a notification, whose tap opens MainActivity and whose Dismiss button opens
 * NotificationReminderActivity.
 */
public class ReminderTest extends AppTestCase {

    /**
     * A fixed 24 hours in milliseconds, added to a time to move it to the next day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Headline of the parsed 2017-01-01 text in language E, which insertToday copies to today's
     * date.
     */
    private static final String HEADLINE = "Walk on the bright path and do not turn aside.—Book 3:4.";
    private static final int ID = NotificationReminderActivity.NOTIFICATION_ID_REMINDER;

    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    /**
     * The hour and minute reminder 1 is set to, one minute ahead of when setUp runs.
     */
    private int hour, minute;

    @Before
    public void setUp() {
        parseLanguage("E");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Both reminders switched on, as the settings switch leaves them: reminder 1 set to the
        // coming minute (so its alarm fires while today's time is still ahead), reminder 2 at 21:00.
        Calendar soon = Calendar.getInstance();
        // Example: at 09:30:45 the reminder is 09:31, and todayAt drops the seconds, so the
        // trigger 09:31:00 is still ahead. At 23:59 the minute wraps to 00:00, today's midnight
        // has passed, and next adds DAY.
        soon.add(Calendar.MINUTE, 1);
        hour = soon.get(Calendar.HOUR_OF_DAY);
        minute = soon.get(Calendar.MINUTE);
        // Only reminder 1's time is changed, so reminder 2 keeps the 21:00 the assertions expect.
        ReminderTable.update(1, hour, minute);
        ReminderTable.updateActive(1, true);
        ReminderTable.updateActive(2, true);
        // Schedules one alarm per reminder. Each alarm carries its reminder type as its request
        // code, which alarmOf matches on.
        NotificationReminderActivity.setReminder(app, 1);
        NotificationReminderActivity.setReminder(app, 2);
    }

    @Test
    public void alarmStartsTheServiceAndMovesItsReminderToTomorrowWhileBootReschedulesBoth() {
        assertEquals(next(hour, minute), alarmOf(1).getTriggerAtMs());
        assertEquals(next(21, 0), alarmOf(2).getTriggerAtMs());

        ScheduledAlarm alarm = alarmOf(1);
        // The alarm's PendingIntent must carry SHOW_NOTIFICATION true and reminder type 1, which
        // the receiver passes on.
        Intent carried = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(carried.getBooleanExtra(NotificationReminderBackgroundService.SHOW_NOTIFICATION, false));
        assertEquals(1, carried.getIntExtra(NotificationReminderBackgroundService.REMINDER_TYPE, 0));
        // Firing the alarm delivers its intent to the receiver. The receiver must start the
        // service and reset reminder 1's alarm for today's time plus DAY, not next(), because
        // today's time may still lie ahead.
        alarms.fireAlarm(alarm);
        idle();
        assertEquals(NotificationReminderBackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Still two alarms: rescheduling replaces reminder 1's alarm instead of adding another.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(todayAt(hour, minute) + DAY, alarmOf(1).getTriggerAtMs());
        assertEquals(next(21, 0), alarmOf(2).getTriggerAtMs());

        // A restart clears the alarms; its broadcast has no extras, starts nothing and sets both anew.
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling every alarm leaves nothing scheduled, as after a restart of the device.
        for (ScheduledAlarm scheduled : alarms.getScheduledAlarms()) manager.cancel(scheduled.operation);
        // BOOT_COMPLETED has no SHOW_NOTIFICATION extra, so no service is started, and both alarms
        // come back at their next times.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(next(hour, minute), alarmOf(1).getTriggerAtMs());
        assertEquals(next(21, 0), alarmOf(2).getTriggerAtMs());
    }

    @Test
    public void serviceNotifiesTodaysTextAndStopsOrStopsSilentlyWithoutOne() throws Exception {
        // No text exists for today's date yet, so the service stops without posting a
        // notification.
        runService();
        assertTrue(notifications.getAllNotifications().isEmpty());

        insertToday();
        runService();
        assertEquals(1, notifications.getAllNotifications().size());
        // The notification uses the day's title as ticker suffix and title, and the headline as
        // both text and big text.
        Notification n = notifications.getNotification(ID);
        assertEquals("Daily text reminder: Sunday, January 1", n.tickerText.toString());
        assertEquals("Sunday, January 1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(HEADLINE, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HEADLINE, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_notification_24_white, n.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(app, R.color.primaryColor), n.color);
        // Its only action, Dismiss, opens NotificationReminderActivity. Tapping the notification
        // opens MainActivity with from_reminder set.
        assertEquals(1, n.actions.length);
        assertEquals("Dismiss", n.actions[0].title.toString());
        assertEquals(NotificationReminderActivity.class.getName(),
                shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("from_reminder", false));
    }

    @Test
    public void tappingOpensTheDayAndClearsItWhileDismissOnlyClearsIt() throws Exception {
        insertToday();
        // The saved position 40 must be replaced by the reminder's own day.
        prefs().edit().putInt("current_day_in_year", 40).commit();
        runService();
        // send() records the activity start, and building MainActivity from that recorded intent
        // plays the tap.
        notifications.getNotification(ID).contentIntent.send();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Calendar now = Calendar.getInstance();
        // In 2017 the expected page is today's zero-based day of the year; in any other year it is
        // 0.
        int page = now.get(Calendar.YEAR) == 2017 ? now.get(Calendar.DAY_OF_YEAR) - 1 : 0;
        assertEquals(page, ((ViewPager) main.findViewById("VP".hashCode())).getCurrentItem());
        assertEquals(page, prefs().getInt("current_day_in_year", -1));
        // Opening MainActivity from the reminder also clears the notification.
        assertNull(notifications.getNotification(ID));

        runService();
        // Dismiss opens NotificationReminderActivity, which must clear the notification and finish
        // at once.
        notifications.getNotification(ID).actions[0].actionIntent.send();
        Intent dismiss = shadowOf(app).getNextStartedActivity();
        NotificationReminderActivity activity =
                Robolectric.buildActivity(NotificationReminderActivity.class, dismiss).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(notifications.getNotification(ID));
    }

    @Test
    public void cancellingAReminderRemovesItsAlarmAndClearsTheNotification() throws Exception {
        insertToday();
        runService();
        // Cancelling reminder 1 removes its notification straight away.
        NotificationReminderActivity.cancelReminder(app, 1);
        assertTrue(notifications.getAllNotifications().isEmpty());
        // The host keeps the alarm of a cancelled PendingIntent queued; fired, it reaches no
        // receiver and is dropped.
        alarms.fireAlarm(alarmOf(1));
        idle();
        // Fired after cancelling, reminder 1's alarm starts no service and leaves no alarm of its
        // own, while reminder 2's alarm is untouched.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarmOf(1));
        assertNotNull(alarmOf(2));
    }

    /** Copies the parsed 2017-01-01 text to today's date in the first selected language. */
    private void insertToday() {
        // Reads the parsed day's row in language E; moveToFirst expects that parseLanguage has
        // loaded 2017-01-01.
        Cursor day = ContentTable.selectOneDay("2017-01-01", "E");
        day.moveToFirst();
        // Stored under today's date in yyyy-MM-dd form, so that the service finds a text for the
        // current day.
        ContentTable.insertOneDay(CalendarLocale.getCurrentDate("yyyy-MM-dd"), "E",
                day.getString(day.getColumnIndex("title")), day.getString(day.getColumnIndex("headline")),
                day.getString(day.getColumnIndex("description")), "");
        day.close();
    }

    /** Fires reminder 1's alarm, runs the service its receiver starts and waits until it stops. */
    private void runService() throws InterruptedException {
        // The receiver records a service start. buildService then creates the service from that
        // intent and sends it a start command with flags 0 and start id 1.
        alarms.fireAlarm(alarmOf(1));
        idle();
        NotificationReminderBackgroundService service = Robolectric.buildService(
                NotificationReminderBackgroundService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Polls up to 500 times at 10 ms, giving the service up to 5 s to call stopSelf, then
        // asserts that it did.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(10);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The next hour:minute, as setReminder counts it (a day is 24 h). */
    private long next(int hour, int minute) {
        long time = todayAt(hour, minute);
        // Example: at 22:00, next(21, 0) returns today's 21:00 plus DAY, which is tomorrow; at
        // 20:00 it returns today's 21:00.
        return time < System.currentTimeMillis() ? time + DAY : time;
    }

    private long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Seconds and milliseconds are zeroed so the result matches a trigger set exactly on the
        // minute.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private ScheduledAlarm alarmOf(int reminderType) {
        // Matches on the PendingIntent request code and asserts that at most one alarm has it.
        // Returns null when none is scheduled.
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == reminderType) {
                assertNull(found);
                found = alarm;
            }
        }
        return found;
    }
}
