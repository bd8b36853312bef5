// Stand-in for the Android support library's ViewPager: pages side by side, one page width each,
// moved by a horizontal drag or the arrow keys and settled on one page with an animation.
package android.support.v4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    /** Scroll listener, reduced to onPageScrolled. */
    public interface OnPageChangeListener {
        /**
         * @param position the page at the left edge
         * @param positionOffsetPixels how far that page is scrolled out to the left
         */
        void onPageScrolled(int position, int positionOffsetPixels);
    }

    /** Listeners told of every scroll change; may be null until a caller adds one. */
    public List<OnPageChangeListener> mOnPageChangeListeners;

    private PagerAdapter adapter;
    private final List<Object> pages = new ArrayList<>();
    private int currentItem;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setFocusable(true);
    }

    /** Drops the old adapter's pages and makes getCount() pages with the new one. */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (Object page : pages) {
                this.adapter.destroyItem(this, page);
            }
        }
        pages.clear();
        this.adapter = adapter;
        // Every page is made at once, where the library makes only the pages within the offscreen
        // limit around the current one. A null adapter fails here, though the library accepts one.
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.add(adapter.instantiateItem(this));
        }
        requestLayout();
    }

    /** Before the first layout the item is only stored and shown at layout; after it, scrolls there. */
    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, pages.size() - 1));
        if (getWidth() == 0) {
            currentItem = item;
        } else {
            settleTo(item);
        }
    }

    /** Left/right arrow keys move one page. */
    public boolean executeKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Only whole-page moves are made here, where the library first tries to move focus within
        // the page and also handles Tab.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && currentItem > 0) {
            settleTo(currentItem - 1);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && currentItem < pages.size() - 1) {
            settleTo(currentItem + 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = positionOf(child) * width;
            child.layout(left, 0, left + width, b - t);
        }
        if (!dragging && (settleAnimator == null || !settleAnimator.isRunning())) {
            scrollTo(currentItem * width, 0);
        }
    }

    /** The adapter adds pages where it likes, so a child's position comes from the page list. */
    private int positionOf(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width == 0 || mOnPageChangeListeners == null) {
            return;
        }
        // Only the pixel offset reaches listeners, where the library's onPageScrolled also gets
        // the offset as a fraction of the page width.
        int position = l / width;
        int offset = l - position * width;
        for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
            listener.onPageScrolled(position, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                // A touch during the settle animation catches the pages where they are.
                if (settleAnimator != null && settleAnimator.isRunning()) {
                    settleAnimator.cancel();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfMoved(event);
                }
                if (dragging) {
                    int maxScroll = (pages.size() - 1) * getWidth();
                    int x = Math.round(getScrollX() + lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The nearest page is picked here, where the library also weighs fling speed
                    // and drag distance.
                    settleTo(Math.round(getScrollX() / (float) getWidth()));
                }
                return true;
        }
        return false;
    }

    /** A drag starts once the finger has moved past the touch slop, more sideways than up or down. */
    private void startDragIfMoved(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
            lastX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Animates the scroll to the given page, which becomes the current item. */
    private void settleTo(int item) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        currentItem = item;
        settleAnimator = ValueAnimator.ofInt(getScrollX(), item * getWidth());
        // The duration is fixed here, where the library scales it with the distance still to
        // scroll.
        settleAnimator.setDuration(250);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        settleAnimator.start();
    }
}
