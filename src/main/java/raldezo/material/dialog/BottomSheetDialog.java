/*
 * Base for dialogs that sit just above or below a given on-screen view, stretch to full width and
 * can be dragged up and down by their content. Subclasses supply the content in createContentView,
 * which onCreate wraps with the drag listener. When the dialog is shown, it gives the anchor view
 * a rounded background and positions its window from the anchor's bounds. On dismiss, the anchor's
 * background is made transparent.
 */
package raldezo.material.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.toolkit.DisplayUtils;

import raldezo.common.LockerWindows;
import raldezo.common.utils.LockerSettings;

/** A dialog that can be dragged vertically. */
public abstract class BottomSheetDialog extends AlertDialog implements 
        DialogInterface.OnDismissListener, 
        DialogInterface.OnShowListener {
    
    private View contentView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = createContentView();
        view.setOnTouchListener(new DragTouchListener());

        setContentView(view);

        // The window spans the screen width and its height follows the content.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wlp);
    }
    
    protected abstract View createContentView();
    
    /**
     * contentView is the view on screen that the dialog is placed beside and marks while shown.
     */
    protected BottomSheetDialog(View contentView) {
        super(contentView.getContext());
        this.contentView = contentView;
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setRoundedBackground(contentView, false);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setRoundedBackground(contentView, true);
        
        if (contentView != null) {
            getWindow().setGravity(Gravity.TOP);

            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            
            View parent = (View) contentView.getParent();
            // Places the dialog on whichever side of the anchor has more room in its parent. For
            // example, with a parent height of 1000, an anchor top of 300 and a bottom of 600,
            // there is 400 below against 300 above, so y is 600. With a top of 500 and a bottom of
            // 800 only 200 is below, so y is 500 minus the dialog's own height.
            int spaceBelow = parent.getHeight() - contentView.getBottom();
            if (spaceBelow >= contentView.getTop()) {
                wlp.y = contentView.getBottom();
            } else {
                wlp.y = contentView.getTop() - getWindow().getDecorView().getHeight();
            }
            
            // adjust for status bar
            final int SDK = Build.VERSION.SDK_INT;

            // The offset shrinks by the status-bar height on KitKat and newer, and on Jelly Bean
            // releases only when the locker settings hide the status bar.
            if (Build.VERSION_CODES.KITKAT <= SDK
                    || (Build.VERSION_CODES.JELLY_BEAN <= SDK && !LockerSettings.isStatusBarShown(getContext()))) {
                wlp.y -= LockerWindows.getStatusBarHeight(getContext().getResources());
            }

            getWindow().setAttributes(wlp);
        }
    }
    
    /**
     * Does nothing for a null view; otherwise it switches between a 4dp rounded shape and a
     * transparent background.
     */
    private static void setRoundedBackground(View v, boolean roundedBackground) {
        if (v != null) {
            if (roundedBackground) {
                Context context = v.getContext();
                
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(DisplayUtils.dpToPx(4, context));
                shape.setColor(0x55FFFFFF);
                v.setBackgroundDrawable(shape);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
    
    private final class DragTouchListener implements View.OnTouchListener {
        private int lastY;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Moves the window by the change in raw screen Y since the last event. lastY is also
            // updated on down, so a drag starts from the touch point; for example, lastY 400 and a
            // move to 430 shift the dialog down 30px. Every touch is consumed.
            int touchY = (int) event.getRawY();

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.y += (touchY - lastY);
                // Write layout params to apply
                getWindow().setAttributes(lp);
                break;
            }
            
            lastY = touchY;
            return true;
        }
    };
}
