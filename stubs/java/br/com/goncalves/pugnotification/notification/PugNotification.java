// Stand-in for the br.com.goncalves PugNotification library, which no registry serves: a
// builder chain that posts one notification through NotificationCompat and NotificationManager.
// Only the chain the app calls is here: with(context).load()...simple().build().
package br.com.goncalves.pugnotification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class PugNotification {

    /** Channel used on API 26+; a stub has no string resources, so the name is a literal. */
    static final String CHANNEL_ID = "pugnotification_default";
    static final String CHANNEL_NAME = "Notifications";

    private final Context context;

    private PugNotification(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PugNotification with(Context context) {
        return new PugNotification(context);
    }

    public Load load() {
        return new Load(context);
    }

    /** Collects the notification's content in a NotificationCompat builder. */
    public static class Load {
        private final Context context;
        private final NotificationCompat.Builder builder;
        private int identifier;

        Load(Context context) {
            this.context = context;
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        }

        public Load identifier(int identifier) {
            this.identifier = identifier;
            return this;
        }

        public Load ticker(String ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Load title(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public Load message(String message) {
            builder.setContentText(message);
            return this;
        }

        public Load bigTextStyle(String bigText) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
            return this;
        }

        public Load smallIcon(int drawableRes) {
            builder.setSmallIcon(drawableRes);
            return this;
        }

        public Load color(int colorRes) {
            builder.setColor(ContextCompat.getColor(context, colorRes));
            return this;
        }

        /** Notification defaults, e.g. Notification.DEFAULT_ALL. */
        public Load flags(int flags) {
            builder.setDefaults(flags);
            return this;
        }

        public Load click(PendingIntent click) {
            builder.setContentIntent(click);
            return this;
        }

        public Load button(int iconRes, String title, PendingIntent intent) {
            builder.addAction(iconRes, title, intent);
            return this;
        }

        public Load autoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Simple simple() {
            return new Simple(this);
        }
    }

    /** A plain notification built from a Load. */
    public static class Simple {
        private final Load load;

        Simple(Load load) {
            this.load = load;
        }

        /** Posts the notification with id = identifier. */
        public void build() {
            NotificationManager manager =
                    (NotificationManager) load.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(load.identifier, load.builder.build());
        }
    }
}
