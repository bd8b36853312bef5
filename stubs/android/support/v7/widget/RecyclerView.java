// Stand-in for the Android support library's RecyclerView: creates, binds and shows every item at
// once in a scrolling row (no recycling).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class RecyclerView extends HorizontalScrollView {

    public abstract static class Adapter {
        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private final LinearLayout row;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        // A vertical orientation only stacks the items, because this view still scrolls sideways
        // only.
        row.setOrientation(layout.orientation);
    }

    /** Items keep the layout params the adapter gave them while binding. */
    public void setAdapter(Adapter adapter) {
        row.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // viewType is always 0, where the library asks the adapter's getItemViewType for each
            // position.
            ViewHolder holder = adapter.onCreateViewHolder(row, 0);
            adapter.onBindViewHolder(holder, position);
            row.addView(holder.itemView);
        }
    }
}
