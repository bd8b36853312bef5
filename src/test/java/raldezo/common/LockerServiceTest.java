/*
 * Robolectric tests that drive LockerService end to end. setUpApp registers the preferences
 * provider, gives the sound URIs fake media info, and records every MediaPlayer created and every
 * unlock reason broadcast. Each test then connects the service, sends broadcasts and idles the
 * main looper. It then checks the overlay window, the players, the wake lock, started activities
 * and notifications. The static lists are shared state that setUpApp clears before every test.
 */
package raldezo.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import raldezo.common.free.LockerActivity;
import raldezo.common.utils.IntruderNotifier;
import raldezo.common.utils.PreferenceProvider;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    public static Application app;
    /** Every MediaPlayer made, and the unlock reasons broadcast, in order. */
    public static final List<MediaPlayer> players = new ArrayList<>();
    public static final List<Integer> reasons = new ArrayList<>();

    @Before
    public void setUp() {
        setUpApp();
    }

    public static void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Makes PreferenceProvider reachable at this authority inside the test runtime.
        Robolectric.setupContentProvider(PreferenceProvider.class, "raldezo.spinner.prefs");
        for (String uri : new String[]{"android.resource://raldezo.spinner/raw/lock",
                "android.resource://raldezo.spinner/raw/unlock", "file:///error.wav"}) {
            // Gives each sound a 100 ms duration and no preparation delay, so the shadow player
            // can prepare and start it synchronously.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        players.clear();
        // Players are collected in creation order, so players.get(0) is the first sound a test
        // played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        reasons.clear();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast that lacks the extra.
                reasons.add(intent.getIntExtra("extra.UNLOCK_REASON", -1));
            }
        }, new IntentFilter(LockerService.unlockAction(app)), Context.RECEIVER_NOT_EXPORTED);
    }

    /** Connects the service as Android does once the user turns it on. */
    public static void connect() {
        Robolectric.setupService(LockerService.class).onServiceConnected();
    }

    public static void idle() {
        // Broadcasts are delivered through the main looper, so each send is followed by idle()
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The lock screen's window root, or null when none shows. */
    public static ViewGroup lockScreen() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Only the first added view is returned; the service adds at most one window at a time.
        return wm.getViews().isEmpty() ? null : (ViewGroup) wm.getViews().get(0);
    }

    /** True when the player plays the given sound. */
    public static boolean plays(MediaPlayer player, String uri) {
        // Compares data sources the same way they were registered, so a player playing any other
        // sound fails the check.
        return player.isPlaying()
                && shadowOf(player).getDataSource().equals(DataSource.toDataSource(app, Uri.parse(uri)));
    }

    @Test
    public void screenOffLocksShowingWallpaperTimeDateAndPlayingLockSound() throws Exception {
        // Writes an 8x8 PNG under this file name, which the test later expects to see as the lock
        // screen's wallpaper.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                app.openFileOutput("WCBQ4wHqHp", 0));
        // The saved flag is set before connect(), because onServiceConnected reads it only once.
        Prefs.putBoolean(app, "ui", "enable_locker", true);
        connect();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();

        ViewGroup root = lockScreen();
        assertNotNull(((raldezo.material.bg.PhotoView) root.findViewById(R.id.wallpaper)).getBitmap());
        assertTrue(((TextView) root.findViewById(R.id.time)).getText().toString().matches("\\d+:\\d\\d"));
        assertTrue(((TextView) root.findViewById(R.id.date)).length() > 0);
        assertTrue(plays(players.get(0), "android.resource://raldezo.spinner/raw/lock"));
        // The wake lock taken on screen-off must already be released once the lock screen shows.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(LockerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(2), reasons);
    }

    @Test
    public void locksOnScreenOffOnlyBetweenStartAndStop() {
        connect();
        // Without the saved flag or START, a screen-off does nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(lockScreen());

        LockerService.sendStart(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNotNull(lockScreen());

        LockerService.sendStop(app);
        idle();
        assertNull(lockScreen());
        // Reason 2 for the lock, then 1 for the stop; the later screen-off adds nothing because
        // locking is stopped.
        assertEquals(List.of(2, 1), reasons);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(lockScreen());
    }

    private static boolean coversStatusBar() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) lockScreen().getLayoutParams();
        // FLAG_FULLSCREEN is set only when the status bar is not kept shown.
        return (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void lockNowLocksAtOnceSilentWithSoundOffCoveringStatusBarOnlyWhenHidden() {
        // With sound off no MediaPlayer is ever created, so the players list stays empty.
        Prefs.putBoolean(app, "ui", "enable_sound", false);
        connect();
        LockerService.sendLockNow(app);
        idle();
        // The status bar is shown by default here, so the first lock leaves it uncovered.
        assertFalse(coversStatusBar());
        assertTrue(players.isEmpty());

        LockerService.sendUnlock(app);
        // startOverlayService reads the setting each time it adds a window, so changing it between
        // two locks changes the second window's flags.
        Prefs.putBoolean(app, "ui", "show_status_bar", false);
        LockerService.sendLockNow(app);
        idle();
        assertTrue(coversStatusBar());
        assertEquals(List.of(2, 0, 2), reasons);
    }

    @Test
    public void screenOffStopsTheClockWhileLockedAndScreenOnRestartsIt() {
        connect();
        LockerService.sendLockNow(app);
        idle();
        TextView time = lockScreen().findViewById(R.id.time);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Blanking the text shows whether anything rewrites it during two idle minutes with the
        // screen off.
        time.setText("");
        idle(120_000);
        assertEquals("", time.getText().toString());
        assertEquals(List.of(2), reasons);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(time.length() > 0);
    }

    @Test
    public void intruderNotificationShowsPhotoAndTimeAndDeleteRemovesFile() throws Exception {
        connect();
        // The timestamp in the file name is what the notification's time is parsed from.
        File photo = new File(app.getFilesDir(), "INTRUDER_20261215_101530.jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80,
                new FileOutputStream(photo));
        // Runs AsyncTask work inline, so the notification is built before idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IntruderNotifier.notifyIntruder(app, photo.getPath());
        idle();

        NotificationManager nm = IntruderNotifier.getNotificationManager(app);
        Notification n = shadowOf(nm).getNotification(1);
        // The notification's when equals the name's timestamp parsed in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").parse("20261215_101530").getTime(), n.when);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Delete", n.actions[0].title.toString());

        // Firing the Delete action's intent reaches the service's intruder delete handling, which
        // deletes the file and cancels notification 1.
        n.actions[0].actionIntent.send();
        idle();
        assertFalse(photo.exists());
        assertNull(shadowOf(nm).getNotification(1));
    }
}
