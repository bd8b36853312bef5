// Stand-in for the Android support library's LinearLayoutManager: tells a RecyclerView stand-in
// which way to lay its items out.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored here, where the library would lay items out from the end.
        this.orientation = orientation;
    }
}
