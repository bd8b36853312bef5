/*
 * End-to-end tests of the spinner lock screen, driven by LockerService broadcasts. setUp prepares
 * the shared app and connects, and lockNow then sends a lock and returns the root that lockScreen
 * reports. Swipes feed touch events in steps so the pager follows them, and enter taps keypad keys
 * at positions computed from the key size and gap. The reasons and players lists, shared from
 * LockerServiceTest, record what each unlock reported and which sounds played.
 */
package raldezo.spinner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static raldezo.common.LockerServiceTest.*;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.base.prefs.Prefs;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import raldezo.common.LockerService;
import raldezo.material.dialog.PasswordSettingsDialog;
import raldezo.password.KeypadView;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {

    @Before
    public void setUp() {
        setUpApp();
        connect();
    }

    private static ViewGroup lockNow() {
        LockerService.sendLockNow(app);
        idle();
        return lockScreen();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags across the middle of the lock screen by dx pixels and lets the pager settle. */
    private static void swipe(ViewGroup root, float dx) {
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        // Ten equal MOVE steps let the pager track the drag instead of jumping. The idle(1000)
        // after the UP lets it settle.
        for (int i = 1; i <= 10; i++) {
            touch(root, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        touch(root, MotionEvent.ACTION_UP, x + dx, y);
        idle(1000);
    }

    /** Taps the keys of the entry on the keypad. */
    private static void enter(KeypadView keypad, String entry) {
        float unit = keypad.getKeySize() + app.getResources().getDimension(R.dimen.kv_key_gap);
        for (char ch : entry.toCharArray()) {
            // The keys sit in a 3-column grid in this order. For '5', i = 4: column 1 gives an x
            // offset of 0, and row 1 gives a y offset of −0.5 units. For 'R', i = 11: +1 and +1.5
            // units.
            int i = "123456789L0R".indexOf(ch);
            float x = keypad.getWidth() / 2f + (i % 3 - 1) * unit;
            float y = keypad.getHeight() / 2f + (i / 3 - 1.5f) * unit;
            touch(keypad, MotionEvent.ACTION_DOWN, x, y);
            touch(keypad, MotionEvent.ACTION_UP, x, y);
        }
        // Processes the last tap's posted work before the test checks the results.
        idle();
    }

    @Test
    public void withoutPinASwipeToEitherSideUnlocks() {
        for (float side : new float[]{-0.8f, 0.8f}) {
            ViewGroup root = lockNow();
            swipe(root, side * root.getWidth());
            assertNull(lockScreen());
        }
        // Each lock and swipe cycle adds 2 and then 0.
        assertEquals(List.of(2, 0, 2, 0), reasons);
    }

    @Test
    public void withPinASwipeShowsKeypadWrongPinErrsAndRightPinUnlocksWithSound() {
        PasswordSettingsDialog.setPassword(app, "1234");
        Prefs.putString(app, "ui", "error_sound", "file:///error.wav");
        ViewGroup root = lockNow();
        KeypadView keypad = root.findViewById(R.id.keypad);
        // The keypad's container is the last child of the lock root, and it slides in when its
        // translationX reaches 0.
        View pwdRoot = root.getChildAt(root.getChildCount() - 1);
        swipe(root, -0.8f * root.getWidth());
        assertEquals(0, pwdRoot.getTranslationX(), 0);

        enter(keypad, "1111");
        // The wrong PIN plays the error sound on the first player and starts the vibrator, and the
        // screen stays locked.
        assertTrue(plays(players.get(0), "file:///error.wav"));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNotNull(lockScreen());

        enter(keypad, "1234");
        assertNull(lockScreen());
        assertEquals(List.of(2, 0), reasons);
        // The same player is reused for the unlock sound from the app's raw resources.
        assertTrue(plays(players.get(0), "android.resource://raldezo.spinner/raw/unlock"));
        idle(1000);
        // END is the MediaPlayer state after release, so the player is freed within a second of
        // the unlock.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
