// Stand-in for the Android support library's NotificationCompat: its Builder, BigPictureStyle and
// Action, built with android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NotificationCompat {

    /** Channel every notification posts on from API 26; created the first time it is needed. */
    static final String CHANNEL_ID = "default";

    /** Notification builder. */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private int smallIcon;
        /** Shown time; now unless set. */
        private long when = System.currentTimeMillis();
        private boolean autoCancel;
        private BigPictureStyle style;

        /** Large icon. */
        public Bitmap mLargeIcon;
        /** Content intent, sent when the notification is tapped. */
        public PendingIntent mContentIntent;
        /** Action buttons. */
        public List<Action> mActions = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Sets the title. */
        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets the small icon. */
        public Builder setSmallIcon(int icon) {
            this.smallIcon = icon;
            return this;
        }

        /** Sets the time shown, in ms since the epoch. */
        public Builder setWhen(long when) {
            this.when = when;
            return this;
        }

        /**
         * Sets auto-cancel, the flag for a notification with a content intent: tapping it opens
         * the content and removes the notification.
         */
        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        /** Sets the expanded style. */
        public Builder setStyle(BigPictureStyle style) {
            this.style = style;
            return this;
        }

        /** Builds the notification, on the app's channel from API 26. */
        public Notification build() {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The support library's Builder creates no channel, so from API 26 a notification
                // without one is not shown. This stub instead makes a "default" channel named
                // after the app label on the first build.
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
                    .setLargeIcon(mLargeIcon)
                    .setContentIntent(mContentIntent);
            if (style != null) {
                // Only the picture is carried into the expanded style. The library's
                // BigPictureStyle also takes summary text and a big large icon, which this stub
                // lacks.
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(style.mPicture));
            }
            for (Action action : mActions) {
                builder.addAction(action.icon, action.title, action.actionIntent);
            }
            return builder.build();
        }
    }

    /** Big-picture style. */
    public static class BigPictureStyle {
        /** The picture shown when expanded. */
        public Bitmap mPicture;
    }

    /** Action button. */
    public static class Action {
        public final int icon;
        public final CharSequence title;
        public final PendingIntent actionIntent;

        public Action(int icon, CharSequence title, PendingIntent actionIntent) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
        }
    }
}
