/*
 * When started, checks whether content exists for today's date in the selected language and, if
 * so, posts the daily reminder notification, then stops itself. onCreate captures the language
 * code and the date as yyyy-MM-dd and builds a single worker thread; onStartCommand starts that
 * thread only on the first start command, guarded by started. The notification opens MainActivity
 * with a from_reminder extra, offers a dismiss button backed by NotificationReminderActivity, and
 * uses that class's shared notification id. The two string constants are the extra keys the alarm
 * intent carries.
 */
package kst.dailytext2017;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Html;

import br.com.goncalves.pugnotification.notification.PugNotification;

import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.jwutils.CalendarLocale;

public class NotificationReminderBackgroundService extends Service {

	@Nullable( )
	@Override
	public IBinder onBind( Intent intent ) {
		// F Empty...
		return( null );
	}

	@Override
	public void onCreate() {
		// F Initialize the service...
		context = this;
		started = false;
		resources = context.getResources();
		DBQuery.getInstance( context, true );

		langCode 		= InfoTable.select( "lang_code_selected_1" );
		// The date is fixed once per service creation, so the lookup uses the day the service was
		// created.
		currentDate 	= CalendarLocale.getCurrentDate( "yyyy-MM-dd" );
		thread 			= new Thread( reminderRunnable );
	}

	@Override
	public void onDestroy() {
		started = false;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// F Start thread.
		if( !started ) {
			// A Thread can be started only once; the flag keeps repeated start commands from
			// calling start again, which would throw IllegalThreadStateException.
			started = true;
			thread.start();
		}

		// F Improve sticky service...
		return( START_STICKY );
	}

	private Runnable reminderRunnable = new Runnable() {

		@Override
		public void run() {
			// F Verify if the day text exists and if so and notify.
			Cursor cursorContent = ContentTable.selectOneDay( currentDate, langCode );
			assert cursorContent != null;

			if( cursorContent.getCount() >= 1 ) {
				// F Display notification...
				PendingIntent dismiss;
				PendingIntent onClick;
				Intent intenet;
				Bundle bundle;
				String tag;
				String title;
				String headline;
				String publication;

				cursorContent.moveToFirst();
				bundle		    = new Bundle();
				bundle.putBoolean( "from_reminder", true );

				title 			= cursorContent.getString( cursorContent.getColumnIndex( "title" ) ).trim();
				headline 		= cursorContent.getString( cursorContent.getColumnIndex( "headline" ) ).trim();
				// Title and headline are stored as HTML; fromHtml reduces them to plain text for
				// the notification.
				tag			 	= Html.fromHtml( title ).toString().trim();
				publication 	= Html.fromHtml( headline ).toString().trim();

				intenet 		= new Intent( context, MainActivity.class );
				intenet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
				intenet.putExtras( bundle );
				// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
				// replaces its extras.
				onClick = PendingIntent.getActivity( context, 0, intenet, PendingIntent.FLAG_UPDATE_CURRENT );

				dismiss = NotificationReminderActivity.getDismissIntent( context );

				PugNotification.with(context)
						.load()
						.identifier(NotificationReminderActivity.NOTIFICATION_ID_REMINDER)
						.ticker( resources.getString( R.string.daily_text_reminder ) + ": " + tag )
						.title( tag )
						.message( publication )
						.bigTextStyle(publication)
						.smallIcon(R.drawable.ic_notification_24_white)
						.color(R.color.primaryColor)
						.flags( Notification.DEFAULT_ALL )
						.click( onClick )
						.button( R.drawable.ic_clear_white_18dp, resources.getString( R.string.dismiss ), dismiss )
						.autoCancel( true )
						.simple()
						.build();
			}
			cursorContent.close();

			// Runs on the worker thread whether or not a notification was posted; onDestroy then
			// resets started.
			stopSelf();
		}
	};

	private Context context;
	private Resources resources;

	private Thread thread;
	private boolean started;

	/**
	 * Static, so each onCreate overwrites the value shared by all instances and the runnable.
	 */
	private static String langCode;
	private static String currentDate;

	public static final String REMINDER_TYPE = "reminder_type";
	public static final String SHOW_NOTIFICATION = "show_notification";
}
