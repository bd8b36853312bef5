/*
 * Tests PasswordSettingsDialog shown over a keypad from the pwd layout, and the sizing of the
 * SingleChoiceGroupShape grid it offers. The item size and gap are read from dimens once per test
 * instance. They are used both to aim touches at a shape and to compute expected grid sizes with
 * span. idle advances the main looper by 100 ms so that layout and posted work finish.
 */
package raldezo.material.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import raldezo.material.R;
import raldezo.password.PasswordController;
import raldezo.view.SingleChoiceGroupShape;

/** The keypad settings dialog over a keypad, and the grid of shapes it offers. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSettingsDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Fields are set up in order, so the activity exists before its resources are read here.
     */
    private final float size = activity.getResources().getDimension(R.dimen.scg_item_size);
    private final float gap = activity.getResources().getDimension(R.dimen.scg_item_gap);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Width or height of n items with their gaps, as the grid measures it. */
    private int span(int n) {
        // Measures n items and n + 1 gaps, rounded up. If size were 40 and gap 8, span(5) would be
        // 5·40 + 6·8 = 248.
        return (int) Math.ceil(n * size + (n + 1) * gap);
    }

    @Test
    public void highlightsTheKeypadWhileShownAndAppliesTheChoices() {
        View root = View.inflate(activity, R.layout.pwd, null);
        activity.setContentView(root);
        PasswordController controller = new PasswordController(root);
        idle();

        PasswordSettingsDialog dialog = new PasswordSettingsDialog(controller);
        dialog.show();
        idle();
        // While the dialog is shown, the keypad's background is a GradientDrawable highlight, and
        // dismissing removes it.
        assertTrue(controller.keypad.getBackground() instanceof GradientDrawable);

        // The last of the shapes, which stand in one centred row.
        SingleChoiceGroupShape shapes = (SingleChoiceGroupShape) dialog.findViewById(R.id.shape);
        // In a centred single row of eleven, the middle item sits at the centre, so the last one
        // is five item-plus-gap steps to the right.
        float x = shapes.getWidth() / 2f + 5 * (size + gap);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            shapes.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, shapes.getHeight() / 2f, 0));
        }
        // The tapped shape is stored at once, and its key reads "10".
        assertEquals("10", PasswordSettingsDialog.getPasswordShape(activity));
        dialog.findViewById(R.id.outline).performClick();
        // The outline switch takes effect on the keypad straight away, with no dismissal needed.
        assertFalse(controller.keypad.getShowOutline());

        dialog.dismiss();
        idle();
        assertFalse(controller.keypad.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void shapeGridTakesTheColumnsThatFitWhenEntriesAreSetAndReplaced() {
        FrameLayout frame = new FrameLayout(activity);
        SingleChoiceGroupShape shapes = new SingleChoiceGroupShape(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rowType, "1").build());
        frame.addView(shapes, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The content is exactly span(5) wide, so at most five columns fit.
        activity.setContentView(frame, new ViewGroup.LayoutParams(span(5), ViewGroup.LayoutParams.WRAP_CONTENT));
        shapes.setEntries(SingleChoiceGroupShape.SHAPE_KEYS);
        idle();
        // Five of the eleven fit in a row: three rows.
        assertEquals(span(5), shapes.getWidth());
        // Eleven entries in rows of five give ceil(11/5) = 3 rows.
        assertEquals(span(3), shapes.getHeight());

        shapes.setEntries("3", "4");
        idle();
        // With only two entries, the width shrinks to two columns, so it follows the entries and
        // not the space available.
        assertEquals(span(2), shapes.getWidth());
        assertEquals(span(1), shapes.getHeight());
    }
}
