/*
 * Runs the PIN flows of the settings screen under Robolectric by tapping the on-screen KeypadView
 * at computed key positions. start writes the locker settings straight into Prefs, optionally with
 * a stored PIN, meets the accessibility and overlay conditions and builds MainActivity on
 * SettingsFragment. Each test then clicks a preference or drawer row, taps digits and checks the
 * stored PIN, the locker flag and the fragment shown. keyCorner assumes the twelve keys sit in a
 * centred three-by-four grid, and keyImage captures the bitmap the keypad draws its keys with, so
 * themes can be compared.
 */
package raldezo.spinner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ActionMenuView;
import android.widget.ListView;

import com.base.prefs.Prefs;
import com.toolkit.data.KeyThemes;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import raldezo.common.LockerService;
import raldezo.common.utils.LockerSettings;
import raldezo.material.dialog.PasswordSettingsDialog;
import raldezo.material.fragment.AccessibilityPrerequisiteFragment;
import raldezo.password.KeypadView;
import raldezo.password.PasswordController;
import raldezo.spinner.MainActivity;
import raldezo.spinner.R;

/** The PIN jobs, each run from the settings screen with the locker on. */
@RunWith(RobolectricTestRunner.class)
public class PinScreenTest {

    /**
     * Set by start; every helper reads its views and fragments from it.
     */
    private MainActivity activity;

    /**
     * Turns the locker on, and for a non-null pin also stores the PIN and the pin preference,
     * before the activity is built, so it opens straight on SettingsFragment. The cast fails if
     * any other fragment is shown.
     */
    private SettingsFragment start(String pin) {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.putBoolean(context, "ui", "enable_locker", true);
        if (pin != null) {
            PasswordSettingsDialog.setPassword(context, pin);
            Prefs.putBoolean(context, "ui", "pin", true);
        }
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(context, LockerService.class));
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return (SettingsFragment) current();
    }

    private void idle() {
        // idleFor advances the clock by 100 ms, so tasks posted with a short delay run as well,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Fragment current() {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void clickPreference(SettingsFragment settings, String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches rows by identity with the Preference for this key, then clicks through the
            // ListView so the fragment's own click handling runs.
            if (list.getItemAtPosition(i) == settings.findPreference(key)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        idle();
    }

    /** Top-left corner of key i ("123456789L0R" order) within the keypad. */
    private static float[] keyCorner(KeypadView keypad, int i) {
        float size = keypad.getKeySize();
        // unit is one key plus one gap. The grid is three units minus one gap wide, written as 3 *
        // unit - unit + size, and is centred. With size 60, gap 20 and width 300, unit is 80 and
        // left is (300 - 240 + 80 - 60) / 2 = 40. Key i sits in column i % 3 and row i / 3, so '0'
        // at index 10 is column 1, row 3, at left + 80, top + 240.
        float unit = size + keypad.getResources().getDimension(R.dimen.kv_key_gap);
        float left = (keypad.getWidth() - 3 * unit + unit - size) / 2;
        float top = (keypad.getHeight() - 4 * unit + unit - size) / 2;
        return new float[] {left + i % 3 * unit, top + i / 3 * unit};
    }

    /** Taps the keys on the keypad on screen. */
    private void tap(String keys) {
        KeypadView keypad = (KeypadView) activity.findViewById(R.id.keypad);
        // Each key is pressed at its centre, half a key size in from its corner, with a down event
        // followed by an up event.
        float half = keypad.getKeySize() / 2;
        for (char ch : keys.toCharArray()) {
            float[] at = keyCorner(keypad, "123456789L0R".indexOf(ch));
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + half, at[1] + half, 0));
            }
        }
        // One idle after the whole sequence lets any screen change or check set off by the keys
        // run before the asserts.
        idle();
    }

    @Test
    public void setPin() {
        SettingsFragment settings = start(null);
        clickPreference(settings, "pin");
        // 1234 followed by 1243 is a mismatched confirmation, so nothing is stored. 1234 entered
        // twice then stores the PIN, checks the pin box and returns to SettingsFragment.
        tap("1234" + "1243");
        assertNull(PasswordSettingsDialog.getPassword(activity));
        tap("1234" + "1234");
        assertEquals("1234", PasswordSettingsDialog.getPassword(activity));
        assertTrue(((CheckBoxPreference) settings.findPreference("pin")).isChecked());
        assertTrue(current() instanceof SettingsFragment);
    }

    @Test
    public void changePin() {
        clickPreference(start("1234"), "change_pin");
        // Changing the PIN asks for the current PIN first, then the new one twice.
        tap("1234" + "5678" + "5678");
        assertEquals("5678", PasswordSettingsDialog.getPassword(activity));
    }

    @Test
    public void removePinOnlyWithTheRightPin() {
        SettingsFragment settings = start("1234");
        clickPreference(settings, "pin");
        // A wrong PIN keeps the stored one and leaves the keypad screen, a ThemeFragment, open.
        // The right PIN then clears the stored PIN and unchecks the box.
        tap("0000");
        assertEquals("1234", PasswordSettingsDialog.getPassword(activity));
        assertTrue(current() instanceof ThemeFragment);
        tap("1234");
        assertNull(PasswordSettingsDialog.getPassword(activity));
        assertFalse(((CheckBoxPreference) settings.findPreference("pin")).isChecked());
    }

    @Test
    public void turnLockerOffWithPin() {
        SettingsFragment settings = start("1234");
        // The first row of the drawer is the enable_locker item.
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.getView().findViewById(R.id.nav)).getChildAt(0);
        rows.getChildAt(0).performClick();
        idle();
        // With a PIN set, the locker item asks for it: 0000 is refused and the locker stays on,
        // while 1234 turns it off and shows AccessibilityPrerequisiteFragment.
        tap("0000");
        assertTrue(LockerSettings.isLockerEnabled(activity));
        tap("1234");
        assertFalse(LockerSettings.isLockerEnabled(activity));
        assertTrue(current() instanceof AccessibilityPrerequisiteFragment);
    }

    /** The image the keypad draws its keys with. */
    private static Bitmap keyImage(KeypadView keypad) {
        // The one-element array lets the anonymous Canvas hand back the bitmap. The last bitmap
        // passed to this drawBitmap overload wins, and null comes back if the keypad draws none
        // through it.
        final Bitmap[] drawn = new Bitmap[1];
        keypad.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn[0] = bitmap;
            }
        });
        return drawn[0];
    }

    @Test
    public void keypadTheme() {
        clickPreference(start(null), "pin");
        ActionMenuView menu = (ActionMenuView) activity.findViewById(R.id.settings);
        // The menu item with id R.id.settings opens the theme dialog; the first child of its list
        // holds the five theme choices.
        menu.getMenu().performIdentifierAction(R.id.settings, 0);
        idle();
        ViewGroup recycler = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        ViewGroup themes = (ViewGroup) recycler.getChildAt(0);
        assertEquals(5, themes.getChildCount());

        View second = themes.getChildAt(1);
        // Each choice carries its theme key as its tag, and KeyThemes.loadBitmap turns that key
        // into the image the keypad should draw. The second choice's image is compared before and
        // after it is tapped.
        String key = (String) second.getTag();
        Bitmap image = KeyThemes.loadBitmap(key, activity);
        KeypadView keypad = (KeypadView) activity.findViewById(R.id.keypad);
        assertFalse(image.sameAs(keyImage(keypad)));
        second.performClick();
        assertTrue(image.sameAs(keyImage(keypad)));

        // The lock screen's keypad takes the kept theme.
        PasswordController lock = new PasswordController(View.inflate(activity, R.layout.pwd, null));
        // A keypad inflated from the pwd layout gets its theme from applyKeypadTheme alone, with
        // no link to the open keypad. measure(0, 0) passes UNSPECIFIED specs so the keypad takes
        // its own size, and layout gives it that size before it is drawn.
        ThemeFragment.applyKeypadTheme(lock);
        lock.keypad.measure(0, 0);
        lock.keypad.layout(0, 0, lock.keypad.getMeasuredWidth(), lock.keypad.getMeasuredHeight());
        assertTrue(image.sameAs(keyImage(lock.keypad)));
    }
}
