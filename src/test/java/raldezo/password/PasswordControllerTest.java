/*
 * Tests PasswordController by feeding key characters through onKeyTap and watching the indicator's
 * progress and the listener's callbacks. The callbacks are recorded in order as strings. The
 * controller is driven either by setup with a length and the listener, or by assigning a
 * VerifyHandler that checks an existing password before a new one is entered. The last test lays
 * out the keypad larger than it asks, to check that taps outside the 3×4 key grid are ignored.
 */
package raldezo.password;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordControllerTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Fields are set up in order: the root is inflated before the controller is built on it, and
     * events exists before the listener writes to it.
     */
    private final View root = View.inflate(RuntimeEnvironment.getApplication(), R.layout.pwd, null);
    private final PasswordController controller = new PasswordController(root);
    private final PasswordController.PasswordListener listener = new PasswordController.PasswordListener() {
        @Override
        public void onPasswordEntered(String password, int state) {
            // Recorded as "password:state", so the order and contents can be compared as one
            // string.
            events.add(password + ":" + state);
        }

        @Override
        public void onPasswordError(int tries) {
            events.add("error " + tries);
        }
    };

    /** Feeds the keys as the keypad does on taps. */
    private void keys(String keys) {
        for (char ch : keys.toCharArray()) {
            controller.onKeyTap(ch);
        }
    }

    private int progress() {
        return ((IndicatorView) root.findViewById(R.id.indicator)).getProgress();
    }

    @Test
    public void leftKeyRemovesLastDigitAndRightKeyClears() {
        controller.setup(4, listener);
        keys("129");
        // Trace: 1, 2 and 9 give 3; L takes off the 9 to give 2; R clears to 0. Then 5, 6, L
        // leaves 5, and 6, 7, 8 complete 5678, which is reported as ENTERED and resets the
        // progress to 0.
        assertEquals(3, progress());
        keys("L");
        assertEquals(2, progress());
        keys("R");
        assertEquals(0, progress());
        keys("56L678");
        assertEquals("[5678:" + PasswordController.Status.ENTERED + "]", events.toString());
        assertEquals(0, progress());
    }

    @Test
    public void wrongEntriesAreErrorsCountedAndAMismatchStartsOver() {
        // Trace: 0000 gives error 1; 1234 is VERIFIED; 1111 is ENTERED, but 2222 does not match,
        // giving error 2 and a restart; 3333 is then ENTERED and CONFIRMED. The error count
        // carries on from 1 to 2.
        controller.handler = controller.new VerifyHandler("1234", 4, listener);
        keys("0000");
        keys("1234");
        keys("1111" + "2222");
        TextView title = (TextView) root.findViewById(R.id.title);
        // After the mismatch, the title is back to the new-password prompt.
        assertEquals(root.getContext().getString(R.string.pwd_new), title.getText().toString());
        keys("3333" + "3333");
        assertEquals("[error 1, 1234:" + PasswordController.Status.VERIFIED
                + ", 1111:" + PasswordController.Status.ENTERED + ", error 2"
                + ", 3333:" + PasswordController.Status.ENTERED
                + ", 3333:" + PasswordController.Status.CONFIRMED + "]", events.toString());
    }

    @Test
    public void tapsBesideOrBelowTheKeyGridTapNoKey() {
        controller.setup(4, listener);
        KeypadView keypad = controller.keypad;
        float size = keypad.getKeySize();
        // One unit is a key plus one gap, the step between key origins.
        float unit = size + keypad.getResources().getDimension(R.dimen.kv_key_gap);
        // Measuring with 0, 0 (UNSPECIFIED) gives the size the keypad asks for, and the layout
        // then adds one unit on every side.
        keypad.measure(0, 0);
        // Laid out a key wider and taller on each side than it asks, with the grid centred.
        keypad.layout(0, 0, keypad.getMeasuredWidth() + (int) (2 * unit), keypad.getMeasuredHeight() + (int) (2 * unit));
        // 3·unit − unit + size equals 3·size + 2·gap, the grid's width, so left is the centred
        // grid's left edge. top does the same for four rows.
        float left = (keypad.getWidth() - 3 * unit + unit - size) / 2;
        float top = (keypad.getHeight() - 4 * unit + unit - size) / 2;
        // Where a fourth key would be right of 3, and a fifth row below L.
        float[][] taps = {{left + 3 * unit, top}, {left, top + 4 * unit}};
        for (float[] at : taps) {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + size / 2, at[1] + size / 2, 0));
            }
        }
        // A progress of 0 means neither tap produced a key.
        assertEquals(0, progress());
    }
}
