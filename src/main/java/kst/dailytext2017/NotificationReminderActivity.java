/*
 * Schedules, cancels and dismisses the daily reminder alarms and their notification. setReminder
 * reads the active reminder's hour and minute from ReminderTable, computes the next trigger time
 * and registers an exact wake-up alarm that broadcasts to NotificationReminderReceiver with the
 * reminder type and a show-notification flag. The reminder type is also the PendingIntent request
 * code, so each type owns a separate alarm, and cancelReminder must build an intent for the same
 * receiver with the same request code to match it. The activity itself only clears the shared
 * notification and closes, serving as the target of the notification's dismiss button.
 */
package kst.dailytext2017;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.ReminderTable;
import kst.jwutils.Utils;

public class NotificationReminderActivity extends AppCompatActivity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// F Dismiss...
		dismissReminderNotification( this.getApplicationContext() );
		// No layout is set; the activity exists only to clear the notification and closes at once.
		this.finish();
	}

	public static PendingIntent getDismissIntent( Context context ) {
		// F Dismiss...
		PendingIntent result;
		Intent i = new Intent( context, NotificationReminderActivity.class );

		// FLAG_CANCEL_CURRENT cancels any earlier pending intent for this activity with request
		// code 0 and creates a fresh one each call.
		result = PendingIntent.getActivity(
			context,
			0,
			i,
			PendingIntent.FLAG_CANCEL_CURRENT
		);

		return result;
	}

	public static void dismissReminderNotification( Context context ) {
		// F Dismiss...
		NotificationManager manager;
		manager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
		// Both reminder types post under this one id, so this clears whichever reminder
		// notification is showing.
		manager.cancel( NOTIFICATION_ID_REMINDER );
	}

	public static void cancelReminder( Context context, int reminderType ) {
		// F Cancel reminder.
		PendingIntent pi;
		Intent i = new Intent( context, NotificationReminderReceiver.class );

		dismissReminderNotification( context );
		// PendingIntent matching ignores extras, so this intent without extras still finds the one
		// created in setReminder for the same request code; cancelling it makes the FLAG_NO_CREATE
		// check there return null again.
		pi = PendingIntent.getBroadcast( context, reminderType, i, PendingIntent.FLAG_UPDATE_CURRENT );
		pi.cancel();
	}

	public static void updateReminder( Context context, int reminderType ) {
		// F Update reminder.
		cancelReminder( context, reminderType );
		// Cancel must come first, otherwise setReminder finds the existing pending intent and
		// skips rescheduling.
		setReminder( context, reminderType );
	}

	public static void setReminder( Context context, int reminderType ) {
		// F Set reminder.
		setReminder( context, reminderType, false );
	}

	public static void setReminder( Context context, int reminderType, boolean missedReminder ) {
		// F Set reminder.
		boolean reminderAlreadySet;
		PendingIntent pi;
		Intent i;
		Cursor cursor;

		// Called only for its effect before the ReminderTable query; the returned instance is not
		// used.
		DBQuery.getInstance( context, true );
		cursor = ReminderTable.selectActiveReminder( reminderType );

		// With no active row for this type no alarm is scheduled, and the cursor is still closed
		// below.
		if( cursor.getCount() >= 1 ) {
			// Reminder is set to active...
			// F Update alarm...
			int hour;
			int minute;
			long alarmTimeMillis;
			long currentTimeMillis;
			Calendar calendarAlarmTime;

			cursor.moveToFirst();
			hour = cursor.getInt( cursor.getColumnIndex( "hour" ) );
			minute = cursor.getInt( cursor.getColumnIndex( "minute" ) );

			// F Get alarm time...
			currentTimeMillis	 	 = System.currentTimeMillis();
			// Today's date at the stored hour and minute, with seconds and milliseconds zeroed.
			calendarAlarmTime 		 = Calendar.getInstance( Locale.ENGLISH );
			calendarAlarmTime.setTimeInMillis( currentTimeMillis );
			calendarAlarmTime.set( Calendar.HOUR_OF_DAY, hour );
			calendarAlarmTime.set( Calendar.MINUTE, minute );
			calendarAlarmTime.set( Calendar.SECOND, 0 );
			calendarAlarmTime.set( Calendar.MILLISECOND, 0 );
			alarmTimeMillis 	= calendarAlarmTime.getTimeInMillis();

			// Example: at 20:30 with a reminder at 08:00, today's 08:00 lies 12.5 h back, days =
			// 0, so the alarm moves to tomorrow 08:00. With missedReminder at 20:30 and a 21:00
			// reminder, days = 0 as well, so today's slot is skipped for tomorrow 21:00.
			if( alarmTimeMillis - currentTimeMillis < 0 || missedReminder ) {
				// Alarm time already passed or the reminder was missed.
				int days;
				Calendar calendarCurrentTime;

				// F Calculate days difference
				calendarCurrentTime = Calendar.getInstance( Locale.ENGLISH );
				calendarCurrentTime.setTimeInMillis( currentTimeMillis );
				calendarCurrentTime.set( Calendar.SECOND, 0 );
				calendarCurrentTime.set( Calendar.MILLISECOND, 0 );
				days = (int)( Math.abs( alarmTimeMillis - calendarCurrentTime.getTimeInMillis() ) / (1000L * 60 * 60 * 24) );
				alarmTimeMillis += ( 1 + days ) * (1000L * 60 * 60 * 24 );
			}

			// F Check if the reminder is already set or not...
			i = new Intent( context, NotificationReminderReceiver.class );
			i.putExtra( NotificationReminderBackgroundService.SHOW_NOTIFICATION, true );
			i.putExtra( NotificationReminderBackgroundService.REMINDER_TYPE, reminderType );

			// FLAG_NO_CREATE returns null when no matching pending intent exists; a non-null
			// result means the alarm is already registered and is left unchanged.
			pi = PendingIntent.getBroadcast( context, reminderType, i, PendingIntent.FLAG_NO_CREATE );
			reminderAlreadySet = ( pi != null );

			if( !reminderAlreadySet ) {
				AlarmManager am;
				am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
				// FLAG_UPDATE_CURRENT creates the pending intent, or keeps an existing one while
				// replacing its extras.
				pi = PendingIntent.getBroadcast( context, reminderType, i, PendingIntent.FLAG_UPDATE_CURRENT );
				NotificationReminderActivity.setExactAlarm( am, AlarmManager.RTC_WAKEUP, alarmTimeMillis, pi );
			}
		}
		cursor.close();
	}

	/**
	 * Chooses the most precise call available at runtime: on API 23+ the alarm may fire while the
	 * device is idle, on 19 to 22 it is exact, and below 19 plain set is used.
	 */
	@TargetApi( Build.VERSION_CODES.KITKAT )
	public static void setExactAlarm( AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation ) {
		// F Set the exact alarm...
		if( Utils.isCompatibleApiVersion( Build.VERSION_CODES.M ) ) {
			// Api >= 23
			alarmManager.setExactAndAllowWhileIdle( type, triggerAtMillis, operation );
		}
		else if( Utils.isCompatibleApiVersion( Build.VERSION_CODES.KITKAT ) ) {
			// Api >= 19
			alarmManager.setExact( type, triggerAtMillis, operation );
		}
		else {
			// API < 19
			alarmManager.set( type, triggerAtMillis, operation );
		}
	}

	/**
	 * Shared by the service that posts the notification and by dismissReminderNotification, which
	 * cancels it.
	 */
	public static final int NOTIFICATION_ID_REMINDER = 1;
}
