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
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static PugNotification with(Context context) {
        return new PugNotification(context);
    }

    public Load load() {
        return new Load(context);
    }

    /** Collects the notification's content. */
    public static class Load {
        final Context context;
        int identifier;
        String ticker;
        String title;
        String message;
        String bigText;
        int smallIcon;
        int colorRes;
        boolean hasColor;
        int flags;
        PendingIntent click;
        int buttonIcon;
        String buttonTitle;
        PendingIntent buttonIntent;
        boolean hasButton;
        boolean autoCancel;

        Load(Context context) {
            this.context = context;
        }

        public Load identifier(int identifier) {
            this.identifier = identifier;
            return this;
        }

        public Load ticker(String ticker) {
            this.ticker = ticker;
            return this;
        }

        public Load title(String title) {
            this.title = title;
            return this;
        }

        public Load message(String message) {
            this.message = message;
            return this;
        }

        public Load bigTextStyle(String bigText) {
            this.bigText = bigText;
            return this;
        }

        public Load smallIcon(int drawableRes) {
            this.smallIcon = drawableRes;
            return this;
        }

        public Load color(int colorRes) {
            this.colorRes = colorRes;
            this.hasColor = true;
            return this;
        }

        /** Notification defaults, e.g. Notification.DEFAULT_ALL. */
        public Load flags(int flags) {
            this.flags = flags;
            return this;
        }

        public Load click(PendingIntent click) {
            this.click = click;
            return this;
        }

        public Load button(int iconRes, String title, PendingIntent intent) {
            this.buttonIcon = iconRes;
            this.buttonTitle = title;
            this.buttonIntent = intent;
            this.hasButton = true;
            return this;
        }

        public Load autoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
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
            Context context = load.context;
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setTicker(load.ticker)
                    .setContentTitle(load.title)
                    .setContentText(load.message)
                    .setSmallIcon(load.smallIcon)
                    .setDefaults(load.flags)
                    .setAutoCancel(load.autoCancel);
            if (load.bigText != null) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(load.bigText));
            }
            if (load.hasColor) {
                builder.setColor(ContextCompat.getColor(context, load.colorRes));
            }
            if (load.click != null) {
                builder.setContentIntent(load.click);
            }
            if (load.hasButton) {
                builder.addAction(load.buttonIcon, load.buttonTitle, load.buttonIntent);
            }
            manager.notify(load.identifier, builder.build());
        }
    }
}
