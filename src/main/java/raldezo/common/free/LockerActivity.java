/*
 * Hosts the interstitial ads in an activity that keeps out of the way: it sends its task to the
 * back on back press, on any touch of the background, and whenever an ad state asks. An unlock
 * broadcast from the locker service is forwarded to the InterstitialManager's current state, which
 * decides whether to load, show or re-show an ad. The receiver is registered in onCreate only when
 * the locker is enabled, and is unregistered in both finish and onDestroy. Nulling the field after
 * the first call means the second call receives null.
 */
package raldezo.common.free;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.toolkit.DisplayUtils;

import raldezo.common.LockerService;
import raldezo.common.utils.LockerSettings;

/**
 * Activity which hosts the interstitial ads.
 */
public class LockerActivity extends InterstitialManager.BaseActivity {

    /**
     * Null until onCreate registers it, and null again once finish or onDestroy has unregistered
     * it.
     */
    private BroadcastReceiver unlockReceiver;
    /**
     * Created only when the locker is enabled; the receiver reads its state field, which the ad
     * states replace as they advance.
     */
    private InterstitialManager interstitial;

    /**
     * Hook the ad states call after each event so this activity does not stay in front.
     */
    @Override
    public final void moveToBack() {
        try {
            // Passing true moves the task back even when this activity is not its root; any
            // failure is swallowed because hiding is best effort.
            moveTaskToBack(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void finish() {
        // The field is nulled after unregistering, so a later onDestroy passes null to
        // DisplayUtils.unregister.
        DisplayUtils.unregister(this, unlockReceiver);
        unlockReceiver = null;
        super.finish();
    }

    /**
     * If back button is pressed, just move to the back.
     */
    @Override
    public void onBackPressed() {
        moveToBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the locker off, the activity finishes at once, and neither the receiver nor the
        // manager is created.
        if (!LockerSettings.isLockerEnabled(this)) {
            finish();
        } else {
            // If we touch the background, just move to the back.
            findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        moveToBack();
                    }

                    // Returning true consumes every touch, so views beneath the content receive
                    // none.
                    return true;
                }
            });

            unlockReceiver = new UnlockReceiver();
            // The filter uses the same action string that onReceive checks again before acting.
            registerReceiver(unlockReceiver, new IntentFilter(LockerService.unlockAction(this)));

            interstitial = new InterstitialManager(this);
        }
    }

    @Override
    protected void onDestroy() {
        DisplayUtils.unregister(this, unlockReceiver);
        unlockReceiver = null;
        super.onDestroy();
    }

    /**
     * Only saves the instance state on API level 11 and below.
     *
     * @param outState The {@code Bundle} in which instance state should be saved.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // On later API levels the bundle is left empty, so nothing is restored when the activity
        // is recreated.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Handles dispatching the interstitial on each "unlock request"
     */
    private final class UnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LockerService.unlockAction(context).equals(action)) {
                // A missing extra defaults to 0. Reason 0 is an unlock attempt, 1 only hides the
                // activity, 2 asks the state to reload, and any other value is ignored.
                int reason = intent.getIntExtra("extra.UNLOCK_REASON", 0);

                if (reason == 0) {
                    // If the state is a TimedAdState, this only checks its expiry time and moves
                    // to the back.
                    interstitial.state.onUnlockAttempt();
                } else if (reason == 1) {
                    moveToBack();
                } else if (reason == 2) {
                    interstitial.state.onReloadRequest();
                }
            }
        }
    }
}
