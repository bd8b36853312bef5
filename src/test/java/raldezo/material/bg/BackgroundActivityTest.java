/*
 * Robolectric tests of BackgroundActivity, the screen that picks the lock screen's wallpaper, and
 * of the PhotoView it shows. Each test acts through clicks, menu items, a picked content URI or
 * touches, then presses set. It then checks a fresh 270×480 PhotoView that applyWallpaper fills
 * from the stored choice. setUp makes the save AsyncTask run inline, so every save finishes before
 * idle delivers its result. Colours are compared within a tolerance because saving may shift them.
 * The last tests drive PhotoView directly to check cover scaling, centring and clamped dragging.
 */
package raldezo.material.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.ActionMenuView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import raldezo.material.R;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    /**
     * GREEN is what the screen shows with nothing saved, and BLUE is the colour of the tagged
     * thumbnail.
     */
    private static final int GREEN = 0xFF2E7D32, BLUE = 0xFF1565C0;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The save task writes on this thread, and its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private BackgroundActivity start() {
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        // Runs the work posted during setup, such as the wallpaper load, before the test reads the
        // view.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock screen's wallpaper view. */
    private PhotoView lockScreen() {
        PhotoView view = new PhotoView(app, null);
        // A fixed 270×480 size gives applyWallpaper an area to fit the stored image into.
        view.layout(0, 0, 270, 480);
        // Its int result is ignored here but checked in the system wallpaper test, where the app
        // choice returns 1 and the system choice returns 3.
        BackgroundActivity.applyWallpaper(view);
        return view;
    }

    private static void assertColour(int expected, Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        // JPEG saving may shift the channels a little.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(expected))
                + Math.abs(Color.green(c) - Color.green(expected))
                + Math.abs(Color.blue(c) - Color.blue(expected)) < 30);
    }

    private static void assertCentre(int expected, PhotoView view) {
        Bitmap shown = view.getBitmap();
        assertColour(expected, shown, shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. recycle returns the event to
        // the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses the set button, which closes the screen once the choice is stored. */
    private static void set(Activity activity) {
        click(activity, R.id.set);
        // The activity finishes only after the choice is stored, so isFinishing confirms the save
        // ran.
        assertTrue(activity.isFinishing());
    }

    private static PhotoView photo(Activity activity) {
        return activity.findViewById(R.id.background);
    }

    @Test
    public void showsSavedWallpaperElseDefault() throws Exception {
        assertCentre(GREEN, photo(start()));

        Bitmap saved = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.RED);
        // Writes a red PNG under the file name the activity loads from, so the next start shows
        // red instead of GREEN.
        FileOutputStream os = new FileOutputStream(app.getFileStreamPath("WCBQ4wHqHp"));
        saved.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        assertCentre(Color.RED, photo(start()));
    }

    @Test
    public void thumbnailTapThenSetSavesItForTheLockScreen() {
        BackgroundActivity activity = start();
        // The thumbnail is found by its view tag anywhere under the decor view.
        activity.getWindow().getDecorView().findViewWithTag("LwCl1LNgrS").performClick();
        assertCentre(BLUE, photo(activity));

        set(activity);
        assertCentre(BLUE, lockScreen());
    }

    @Test
    public void systemWallpaperChoiceLastsAndAppWallpaperUndoesIt() {
        BackgroundActivity activity = start();
        menu(activity, R.id.system_wallpaper);
        // Choosing the app wallpaper after the system one brings back GREEN and a stored result of
        // 1.
        menu(activity, R.id.app_wallpaper);
        assertCentre(GREEN, photo(activity));
        set(activity);
        assertEquals(1, BackgroundActivity.applyWallpaper(lockScreen()));

        activity = start();
        menu(activity, R.id.system_wallpaper);
        set(activity);
        // Robolectric has no system wallpaper image, so the view shows the dark grey fallback.
        PhotoView lock = lockScreen();
        // 3 marks the system wallpaper choice.
        assertEquals(3, BackgroundActivity.applyWallpaper(lock));
        assertNull(lock.getBitmap());
        assertEquals(0xFF303030, ((ColorDrawable) lock.getBackground()).getColor());
    }

    private static void menu(Activity activity, int id) {
        // performIdentifierAction returns true only when the item with that id was found and
        // handled.
        assertTrue(((ActionMenuView) activity.findViewById(R.id.settings)).getMenu()
                .performIdentifierAction(id, 0));
    }

    @Test
    public void pickedImageAsksForPermissionThenCanBeDraggedAndSet() {
        // Left half red, right half blue; wider than the screen once it covers it.
        int[] pixels = new int[200 * 100];
        for (int i = 0; i < pixels.length; i++) {
            // i % 200 is the column, so columns 0 to 99 are red and 100 to 199 are blue in a
            // 200×100 image.
            pixels[i] = i % 200 < 100 ? Color.RED : Color.BLUE;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked");
        boolean[] granted = {false};
        // The one-element array lets the lambda see a later change. Until it is set, opening the
        // URI throws SecurityException, which is what leads the activity to ask for the
        // permission.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            if (!granted[0]) {
                throw new SecurityException();
            }
            return new ByteArrayInputStream(png.toByteArray());
        });
        // Denying storage read makes the activity request the permission after the pick fails.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        BackgroundActivity activity = start();
        PhotoView photo = photo(activity);
        click(activity, R.id.pick);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the picked URI as the result of the ACTION_GET_CONTENT request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = asked.requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED: a toast appears and the photo stays GREEN.
        activity.onRequestPermissionsResult(asked.requestCode, permissions, new int[]{-1});
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast());
        assertCentre(GREEN, photo);

        granted[0] = true;
        // 0 is PERMISSION_GRANTED, and this time the supplier returns the PNG, so the shown crop
        // spans both the red and the blue half.
        activity.onRequestPermissionsResult(asked.requestCode, permissions, new int[]{0});
        Bitmap shown = photo.getBitmap();
        assertColour(Color.RED, shown, 0, 0);
        assertColour(Color.BLUE, shown, shown.getWidth() - 1, 0);

        // Dragged far to the right, the image stops with its left edge at the view's.
        touch(photo, MotionEvent.ACTION_DOWN, 10, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 5000, 100);
        set(activity);
        shown = lockScreen().getBitmap();
        // To cover 270×480, the 200×100 image scales by 4.8, so about 56 columns show. With the
        // left edge aligned, these all lie in the red half, even at the right edge.
        assertColour(Color.RED, shown, shown.getWidth() - 1, 0);
    }

    @Test
    public void tapHidesAndShowsControls() {
        BackgroundActivity activity = start();
        View photo = photo(activity);
        View controls = activity.findViewById(R.id.toggle_root);
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
            touch(photo, MotionEvent.ACTION_UP, 50, 50);
            // A single tap is confirmed only after the double-tap timeout, so the wait goes just
            // past it before reading the visibility.
            shadowOf(Looper.getMainLooper()).idleFor(
                    Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
            assertEquals(visibility, controls.getVisibility());
        }
    }

    @Test
    public void photoViewCoversCentredAndDragsWithinBoundsOnlyWhenOn() {
        PhotoView view = new PhotoView(app, null);
        view.layout(0, 0, 100, 100);
        assertNull(view.getBitmap());
        // The TouchHandler is set both as the field and as the touch listener, with a do-nothing
        // gesture listener.
        view.setOnTouchListener(view.touchHandler =
                view.new TouchHandler(new GestureDetector.SimpleOnGestureListener()));
        // Each pixel's blue value is its row. 50x200 is scaled by 2 to cover 100x100, and centred
        // it shows rows 75..124.
        int[] pixels = new int[50 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // i / 50 is the row for a width of 50, and rows 0 to 199 fit in the blue byte.
            pixels[i] = 0xFF000000 | i / 50;
        }
        view.setBitmap(Bitmap.createBitmap(pixels, 50, 200, Bitmap.Config.ARGB_8888));
        assertShownRows(75, view);

        drag(view, 20);
        // Dragging is off by default, so the first drag leaves the view at rows 75 to 124.
        assertShownRows(75, view);
        view.setDragMoverEnabledTemporarily(true);
        drag(view, 20);
        // 20 view pixels at scale 2 are 10 image rows, so the top moves from 75 to 65.
        assertShownRows(65, view);
        drag(view, 9000);
        assertShownRows(0, view);
        drag(view, -9000);
        // Dragging the other way clamps at 200 − 50 = 150, the last row at which 50 rows still
        // fit.
        assertShownRows(150, view);
    }

    private static void drag(PhotoView view, float dy) {
        // Each drag is a new DOWN followed by a single MOVE, and no UP is sent. The starting y of
        // 1000 only serves as the reference for dy.
        touch(view, MotionEvent.ACTION_DOWN, 0, 1000);
        touch(view, MotionEvent.ACTION_MOVE, 0, 1000 + dy);
    }

    private static void assertShownRows(int top, PhotoView view) {
        Bitmap shown = view.getBitmap();
        // getBitmap gives the visible crop in image pixels: 50×50 for a 100×100 view at scale 2.
        assertEquals(50, shown.getWidth());
        assertEquals(50, shown.getHeight());
        assertEquals(top, Color.blue(shown.getPixel(0, 0)));
    }
}
