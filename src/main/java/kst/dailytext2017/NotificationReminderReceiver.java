package kst.dailytext2017;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import kst.dailytext2017.database.ReminderTable;

public class NotificationReminderReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {
		// F This is the reminder receiver...
		boolean restartServiceNeeded;
		boolean callToStartService;
		int reminderType;

		// Only the scheduled alarm intent carries this extra as true. Other broadcasts just
		// reschedule.
		callToStartService 	= intent.getBooleanExtra( NotificationReminderBackgroundService.SHOW_NOTIFICATION, false );
		reminderType 		= intent.getIntExtra( NotificationReminderBackgroundService.REMINDER_TYPE, 0 );

		restartServiceNeeded = false;

		if ( callToStartService ) {
			// F Start the service...
			restartServiceNeeded = true;
			context.startService( new Intent( context, NotificationReminderBackgroundService.class ) );
		}

		// Type 0, also the value when the extra is absent, reschedules both reminder types.
		if( reminderType == 0 ) {
			// F Reload all reminders 1 and 2...
			// Always set the alarm for the next day...
			NotificationReminderActivity.cancelReminder( context, ReminderTable.REMINDER_1 );
			// Passing true after a notification forces the next alarm to tomorrow, even if today's
			// time is not yet past.
			NotificationReminderActivity.setReminder( context, ReminderTable.REMINDER_1, restartServiceNeeded );
			NotificationReminderActivity.cancelReminder( context, ReminderTable.REMINDER_2 );
			NotificationReminderActivity.setReminder( context, ReminderTable.REMINDER_2, restartServiceNeeded );
		}
		else {
			// F Reload a specific reminder...
			// Always set the alarm for the next day...
			NotificationReminderActivity.cancelReminder( context, reminderType );
			NotificationReminderActivity.setReminder( context, reminderType, restartServiceNeeded );
		}
	}
}
