/*
 * Accessibility service that owns the lock screen overlay. onServiceConnected reads the saved
 * enable flag, creates the LockerTimer and registers one receiver for screen off, the app's
 * requests and intruder photo deletion; onRequest dispatches each of these. When the screen goes
 * off while locking is started and nothing is shown, a partial wake lock is taken and the timer is
 * posted, and the lock screen is then added from it. startOverlayService adds the overlay window
 * and builds the Locker, and removeLockScreen removes both; each direction broadcasts unlockAction
 * with a reason code.
 */
package raldezo.common;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.toolkit.DisplayUtils;

import java.io.File;

import raldezo.common.free.LockerActivity;
import raldezo.common.utils.IntruderNotifier;
import raldezo.common.utils.LockerSettings;
import raldezo.common.utils.LockerTimer;
import raldezo.common.utils.PreferenceReader;
import raldezo.spinner.Locker;

/**
 * Accessibility service that shows the lock screen in an overlay window when the screen goes off.
 * The app's requests (start, stop, lock now, unlock, delete an intruder photo) reach it as
 * broadcasts of this app's own actions, which it registers for while connected.
 */
public class LockerService extends AccessibilityService {

    /**
     * Requests to the service; each action is the package name followed by one of these.
     */
    private static final String START = ".locker.START";
    private static final String STOP = ".locker.STOP";
    private static final String LOCK_NOW = ".locker.LOCK_NOW";
    private static final String UNLOCK = ".locker.UNLOCK";

    /**
     * One receiver handles every action, so the single unregister in onDestroy covers them all.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRequest(intent);
        }
    };

    /**
     * While true, the screen going off locks.
     */
    private boolean mStarted;
    /**
     * Created in onServiceConnected and null before it, which is why onDestroy checks it.
     */
    private LockerTimer mTimer;
    /**
     * Root of the lock screen's window while locked, otherwise null.
     */
    private ViewGroup mDecorView;
    /**
     * Non-null exactly while mDecorView is: it is built right after the window is added and
     * recycled when the window is removed.
     */
    private LockerBase mLocker;

    public static void sendStart(Context context) {
        send(context, START);
    }

    public static void sendStop(Context context) {
        send(context, STOP);
    }

    public static void sendLockNow(Context context) {
        send(context, LOCK_NOW);
    }

    public static void sendUnlock(Context context) {
        send(context, UNLOCK);
    }

    /**
     * Broadcast whenever the lock screen goes or comes, with int extra "extra.UNLOCK_REASON": 0 after
     * an unlock, 1 when locking was stopped, 2 when the screen was locked.
     */
    public static String unlockAction(Context context) {
        return context.getPackageName() + ".locker.UNLOCKED";
    }

    /**
     * Deletes the intruder photo at extra "path" and removes its notification.
     */
    public static String intruderDeleteAction(Context context) {
        return context.getPackageName() + ".locker.INTRUDER_DELETE";
    }

    /**
     * setPackage limits delivery to this app. Because the service registers its receiver only in
     * onServiceConnected, a request has effect only while the service is connected.
     */
    private static void send(Context context, String request) {
        context.sendBroadcast(new Intent(context.getPackageName() + request)
                .setPackage(context.getPackageName()));
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        mTimer = new LockerTimer(this);
        // The saved flag sets the starting state; START and STOP then change only this field, not
        // the stored flag.
        mStarted = PreferenceReader.readBoolean(this, "ui", "enable_locker");

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Each action is the package name plus its suffix, the same string send() broadcasts, so
        // the same suffix sent from another package does not match.
        for (String request : new String[]{START, STOP, LOCK_NOW, UNLOCK}) {
            filter.addAction(getPackageName() + request);
        }
        filter.addAction(intruderDeleteAction(this));
        // Android 14 wants receivers of the app's own broadcasts flagged; the call taking a flag
        // came with Android 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    private void onRequest(Intent intent) {
        String action = intent.getAction();
        String pkg = getPackageName();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Skipped while a lock screen already shows, so repeated screen-offs add no second
            // timer run or window.
            if (mStarted && mDecorView == null) {
                lockOnTimer();
            }
        } else if ((pkg + START).equals(action)) {
            mStarted = true;
        } else if ((pkg + STOP).equals(action)) {
            mStarted = false;
            mTimer.cancel();
            // Reason 1 tells listeners that locking was stopped; nothing is broadcast when no lock
            // screen was showing.
            removeLockScreen(1);
        } else if ((pkg + LOCK_NOW).equals(action)) {
            // Locks at once, without going through the timer.
            startOverlayService();
        } else if ((pkg + UNLOCK).equals(action)) {
            removeLockScreen(0);
        } else if (intruderDeleteAction(this).equals(action)) {
            // The "path" extra has to be present, because new File(null) throws. Notification id 1
            // is the one this delete action cancels.
            new File(intent.getStringExtra("path")).delete();
            IntruderNotifier.getNotificationManager(this).cancel(1);
        }
    }

    /**
     * The lock screen is added from the timer's handler, with the wake lock keeping the device
     * awake until it shows.
     */
    private void lockOnTimer() {
        // A wake lock still held from an earlier screen-off is kept rather than replaced.
        if (!LockerTimer.isWakeLockHeld()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            LockerTimer.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "spinner:locker");
            LockerTimer.wakeLock.acquire();
        }
        // The timer runs later on its handler, and the partial wake lock keeps the CPU running in
        // the meantime even though the screen is off.
        mTimer.handler.post(mTimer);
    }

    /**
     * Shows the lock screen, unless it already shows, and releases the timer's wake lock.
     */
    public void startOverlayService() {
        if (mDecorView == null) {
            mDecorView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.locker, null);
            // With flags 0 the window can take focus and touches, and TRANSLUCENT allows parts of
            // it to be see-through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT);
            // Covers the status bar too, unless the user keeps it shown.
            if (!LockerSettings.isStatusBarShown(this)) {
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            }
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mDecorView, params);
            // The Locker gets its context from mDecorView and registers its screen receiver on
            // construction, so it is made only after the window has been added.
            mLocker = new Locker(mDecorView);

            // The host of the interstitials waits under the lock screen, so an ad can load before
            // the unlock.
            startActivity(new Intent(this, LockerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Reason 2 announces the lock, and is sent only on the path that actually added the
            // window.
            sendUnlockAction(2);
        }
        // Runs even when a lock screen was already showing, so the wake lock taken in lockOnTimer
        // is let go in every case.
        LockerTimer.releaseWakeLock();
    }

    private void removeLockScreen(int reason) {
        if (mDecorView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mDecorView);
            // Clearing the fields makes the next screen-off or LOCK_NOW build a fresh window and
            // Locker.
            mDecorView = null;
            mLocker.recycle();
            mLocker = null;
            sendUnlockAction(reason);
        }
    }

    private void sendUnlockAction(int reason) {
        sendBroadcast(new Intent(unlockAction(this))
                .setPackage(getPackageName())
                .putExtra("extra.UNLOCK_REASON", reason));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The lock screen follows the screen, not the events; accessibility.xml asks for few.
    }

    @Override
    public void onInterrupt() {
        // No feedback to interrupt.
    }

    @Override
    public void onDestroy() {
        // Unregisters without failing even if onServiceConnected never ran and the receiver was
        // never registered.
        DisplayUtils.unregister(this, mReceiver);
        if (mTimer != null) {
            // Guards against a service destroyed before it connected, when mTimer was never
            // created.
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
