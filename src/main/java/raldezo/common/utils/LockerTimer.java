/*
 * A Runnable that starts the service's overlay when it runs, plus one static wake lock shared by
 * all instances, which cancel releases.
 */
package raldezo.common.utils;

import android.os.Handler;
import android.os.PowerManager;

import raldezo.common.LockerService;

public final class LockerTimer implements Runnable {
    public LockerService service;
    public Handler handler;

    public LockerTimer(LockerService service) {
        this.service = service;
        // The Handler is bound to the looper of the constructing thread, so run executes there.
        handler = new Handler();
    }

    public static PowerManager.WakeLock wakeLock;

    /**
     * Setting the field to null after release makes repeated calls no-ops.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public static boolean isWakeLockHeld() {
        // Reports only that a lock is stored here, not the lock's own held state.
        return wakeLock != null;
    }

    public final void cancel() {
        handler.removeCallbacks(this);
        releaseWakeLock();
    }

    @Override public final void run() {
        service.startOverlayService();
    }
}
