// Stand-in for the Android design library's NavigationView: inflates the layout's app:menu and
// shows each visible item as a row (title and action view); a tap on a row tells the listener.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Unlike the design library's NavigationView, this stub draws no header, no item icons and no
 * checked-item highlight, and only top-level items become rows.
 */
public class NavigationView extends ScrollView {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // app:menu is read by name so this class needs no app R.
        int menuRes = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        PopupMenu popup = new PopupMenu(context, this);
        popup.inflate(menuRes);
        menu = popup.getMenu();

        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                rows.addView(row(menu.getItem(i)));
            }
        }
        addView(rows);
    }

    private View row(final MenuItem item) {
        Context context = getContext();
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setTextColor(Color.BLACK);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View actionView = item.getActionView();
        if (actionView != null) {
            row.addView(actionView);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's result is ignored here, whereas the library marks a checkable
                // item checked when the listener returns true.
                if (listener != null) {
                    listener.onNavigationItemSelected(item);
                }
            }
        });
        return row;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
