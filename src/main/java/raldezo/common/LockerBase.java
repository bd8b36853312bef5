/*
 * Base class for the lock screen object. The constructor takes its context from the window's root
 * view and registers a receiver for screen off and screen on, which calls the subclass hooks.
 * recycle() unregisters that receiver, so it has to be called once the window is removed, and
 * calling it a second time would throw because the receiver is no longer registered.
 */
package raldezo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

/**
 * Base of the lock screen shown in LockerService's window. From construction until recycle(), the
 * screen going off and on reaches onScreenOff() and onScreenOn().
 */
public abstract class LockerBase {

    /**
     * The context of the lock screen's views.
     */
    protected final Context mContext;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than SCREEN_OFF counts as screen on, because the filter lets only
            // SCREEN_ON through besides it.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                onScreenOff();
            } else {
                onScreenOn();
            }
        }
    };

    public LockerBase(ViewGroup decorView) {
        mContext = decorView.getContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    protected abstract void onScreenOff();

    protected abstract void onScreenOn();

    /**
     * Called once the lock screen's window is gone; the screen's changes no longer reach it.
     */
    public void recycle() {
        mContext.unregisterReceiver(mScreenReceiver);
    }
}
