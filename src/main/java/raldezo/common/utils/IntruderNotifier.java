/*
 * Posts a notification for a captured intruder photo. notifyIntruder starts an AsyncTask that
 * decodes the image file off the main thread. onPostExecute then builds the notification on the
 * main thread, taking its time from the file name, its tap action from view and its large icon
 * from createLargeIcon. The fixed notification id 1 makes each new capture replace the previous
 * one, and once it is posted the "ifn" entry in the "misc" preferences is removed.
 */
package raldezo.common.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.base.prefs.Prefs;

import java.io.File;

import raldezo.common.LockerService;
import raldezo.common.R;

public final class IntruderNotifier {
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    public static void notifyIntruder(Context context, String path) {
        new IntruderPhotoTask(context, path).execute();
    }

    private static final class IntruderPhotoTask
            extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private String path;

        public IntruderPhotoTask(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        /**
         * Any exception from decoding turns into null. A missing or unreadable file then still
         * gets a plain notification, just without the picture or the Delete action.
         */
        private Bitmap decodePhoto() {
            Bitmap photo = null;
            try {
                photo = BitmapFactory.decodeFile(path);
            } catch (Exception ignored) {
            }

            return photo;
        }

        @Override protected final Bitmap doInBackground(Void[] params) {
            return decodePhoto();
        }

        @Override protected final void onPostExecute(Bitmap photo) {
            super.onPostExecute(photo);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle("Intruder captured")
                    .setSmallIcon(R.drawable.intruder);
            builder.mLargeIcon = IntruderNotifier.createLargeIcon(context, R.drawable.ic_launcher);
            builder.mContentIntent = IntruderNotifier.view(context, path);
            // The time parsed from the path, which is 0 when the name does not match the expected
            // pattern.
            builder = builder.setWhen(IntruderDates.parseIntruderTime(path)).setAutoCancel(true);
            if (photo != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.mPicture = photo;
                builder.setStyle(style);
                // The Delete button broadcasts the service's delete action with the photo path in
                // the "path" extra. Request code 0 with FLAG_UPDATE_CURRENT reuses a single
                // PendingIntent and refreshes its extras to the latest path.
                builder.mActions.add(new NotificationCompat.Action(
                        R.drawable.ic_delete, "Delete",
                        PendingIntent.getBroadcast(context, 0,
                                new Intent(LockerService.intruderDeleteAction(context))
                                .putExtra("path", path),
                                PendingIntent.FLAG_UPDATE_CURRENT)));
            }
            // Because the id is always 1, only the newest intruder notification is shown at a
            // time.
            getNotificationManager(context).notify(1, builder.build());

            Prefs.remove(context, "misc", "ifn");
        }
    }

    /**
     * Scales the drawable to the platform's large-icon width and height without filtering,
     * whatever its source size.
     */
    private static Bitmap createLargeIcon(
            Context context, int resId) {
        final Resources res = context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, resId);
        int height = res.getDimensionPixelSize(
                android.R.dimen.notification_large_icon_height);
        int width = res.getDimensionPixelSize(
                android.R.dimen.notification_large_icon_width);
        bmp = Bitmap.createScaledBitmap(bmp, width, height, false);

        return bmp;
    }

    /**
     * Opens the file in any activity that views images. As with the delete action, request code 0
     * and FLAG_UPDATE_CURRENT keep one PendingIntent whose data follows the latest path.
     */
    public static PendingIntent view(Context context, String path) {
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(path)), "image/*");
        return PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
