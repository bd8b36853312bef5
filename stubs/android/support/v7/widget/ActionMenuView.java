// Stand-in for the Android support library's ActionMenuView: the platform ActionMenuView does the
// work; its setOnMenuItemClickListener takes the nested listener, which extends the platform one.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ActionMenuView extends android.widget.ActionMenuView {

    public interface OnMenuItemClickListener extends android.widget.ActionMenuView.OnMenuItemClickListener {
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
