/*
 * Acts as a ViewPager whose paging by touch and by key events can be turned off. While
 * swipeEnabled is false, the three input handlers return false without calling ViewPager, so
 * neither a swipe nor a key event moves the pages. setCurrentItem is not overridden, so page
 * changes made in code still work.
 */
package raldezo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SwipeViewPager extends ViewPager {

    private boolean swipeEnabled;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swiping is on until setSwipeEnabled(false) is called.
        swipeEnabled = true;
    }

    @Override
    public final boolean executeKeyEvent(KeyEvent event) {
        if (swipeEnabled)
            return super.executeKeyEvent(event);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled)
            return super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled)
            return super.onTouchEvent(event);
        return false;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
