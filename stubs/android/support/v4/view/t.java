// Stand-in for the Android support library's PagerAdapter (shrunk name "t"): makes, removes and
// recognises the pages of a ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class t {

    /** Makes the page for the next position, adds it to the pager and returns it. */
    public abstract Object a(View pager);

    /** Removes a page made by {@link #a(View)} from the pager. */
    public abstract void a(ViewGroup pager, Object page);

    /** True when the view is the given page. */
    public abstract boolean a(View view, Object page);

    public abstract int getCount();
}
