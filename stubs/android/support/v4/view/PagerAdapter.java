// Stand-in for the Android support library's PagerAdapter: makes, removes and recognises the pages
// of a ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's PagerAdapter, pages here are made and removed without a position argument.
 */
public abstract class PagerAdapter {

    /** Makes the page for the next position, adds it to the pager and returns it. */
    public abstract Object instantiateItem(View container);

    /** Removes a page made by {@link #instantiateItem(View)} from the pager. */
    public abstract void destroyItem(ViewGroup container, Object object);

    /** True when the view is the given page. */
    public abstract boolean isViewFromObject(View view, Object object);

    public abstract int getCount();
}
