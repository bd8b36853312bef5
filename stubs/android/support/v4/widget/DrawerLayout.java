// Stand-in for the Android support library's DrawerLayout: the child laid out with start/left
// gravity is the drawer; it is hidden while closed and shown over the content, at its own width,
// while open.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    /** Told when the drawer opens or closes. */
    public interface DrawerListener {
        /**
         * The library's listener also has onDrawerSlide and onDrawerStateChanged, which this one
         * lacks.
         */
        void onDrawerOpened(View drawer);

        void onDrawerClosed(View drawer);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    /** Adds a drawer listener. */
    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /** True while the drawer is open. */
    public boolean isDrawerOpen() {
        return drawer().getVisibility() == VISIBLE;
    }

    /** Closes the drawer. */
    public void closeDrawers() {
        View drawer = drawer();
        if (drawer.getVisibility() != VISIBLE) {
            return;
        }
        drawer.setVisibility(GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerClosed(drawer);
        }
    }

    public void openDrawer() {
        View drawer = drawer();
        if (drawer.getVisibility() == VISIBLE) {
            return;
        }
        drawer.bringToFront();
        // The drawer appears at once with no slide, and listeners hear onDrawerOpened straight
        // away, where the library slides it in and reports when it settles.
        drawer.setVisibility(VISIBLE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerOpened(drawer);
        }
    }

    /** A touch beside the open drawer closes it, as a tap on the real drawer's scrim does. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isDrawerOpen()) {
            Rect bounds = new Rect();
            drawer().getHitRect(bounds);
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                closeDrawers();
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /** The child whose layout_gravity is start or left. */
    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(
                    ((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        throw new IllegalStateException("No drawer child with start or left gravity");
    }
}
