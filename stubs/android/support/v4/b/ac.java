// Stand-in for the Android support library's NotificationCompat (shrunk name "ac"): its Builder
// ("d"), BigPictureStyle ("b") and Action ("a_2"), built with android.app.Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ac {

    /** Channel every notification posts on from API 26; created the first time it is needed. */
    static final String CHANNEL_ID = "default";

    /** Notification builder. */
    public static class d {
        private final Context context;
        private CharSequence title;
        private int smallIcon;
        /** Shown time; now unless set. */
        private long when = System.currentTimeMillis();
        private boolean autoCancel;
        private b style;

        /** Large icon. */
        public Bitmap g;
        /** Content intent, sent when the notification is tapped. */
        public PendingIntent d;
        /** Action buttons. */
        public List<a_2> v = new ArrayList<>();

        public d(Context context) {
            this.context = context;
        }

        /** Sets the title. */
        public d a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets the small icon. */
        public d a(int icon) {
            this.smallIcon = icon;
            return this;
        }

        /** Sets the time shown, in ms since the epoch. */
        public d a(long when) {
            this.when = when;
            return this;
        }

        /**
         * Sets auto-cancel, the flag for a notification with a content intent: tapping it opens
         * the content and removes the notification.
         */
        public d a() {
            this.autoCancel = true;
            return this;
        }

        /** Sets the expanded style. */
        public d a(b style) {
            this.style = style;
            return this;
        }

        /** Builds the notification, on the app's channel from API 26. */
        public Notification b() {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setContentTitle(title)
                    .setSmallIcon(smallIcon)
                    .setWhen(when)
                    .setShowWhen(true)
                    .setAutoCancel(autoCancel)
                    .setLargeIcon(g)
                    .setContentIntent(d);
            if (style != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(style.a));
            }
            for (a_2 action : v) {
                builder.addAction(action.icon, action.title, action.actionIntent);
            }
            return builder.build();
        }
    }

    /** Big-picture style. */
    public static class b {
        /** The picture shown when expanded. */
        public Bitmap a;
    }

    /** Action button. */
    public static class a_2 {
        public final int icon;
        public final CharSequence title;
        public final PendingIntent actionIntent;

        public a_2(int icon, CharSequence title, PendingIntent actionIntent) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
        }
    }
}
