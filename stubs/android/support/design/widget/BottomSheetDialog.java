// Stand-in for the Android design library's BottomSheetDialog: a dialog shown at the bottom of
// the screen, full width.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Unlike the design library's BottomSheetDialog, this stub has no sheet behaviour: the content
 * cannot be dragged or swiped down to dismiss it.
 */
public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context);
    }

    /**
     * Runs in show(), after setContentView has set up the window and before it is added, so the
     * sheet's place and width are the last word.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // A plain background in the theme's colour, so no inset of the dialog frame narrows the
        // sheet.
        TypedArray a = getContext().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        window.setBackgroundDrawable(new ColorDrawable(a.getColor(0, 0xFFFFFFFF)));
        a.recycle();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }
}
