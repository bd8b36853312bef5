/*
 * Lays out itemCount square cells in rows of up to columns cells and draws them, keeping track of
 * which cell is pressed and which is selected. Each row, and the block of rows as a whole, is
 * centred in the view. The same geometry (spanOf, itemsInRow, getRowNumber) is used by onDraw to
 * paint and by hitTestItem to map touches back to an index. onSizeChanged picks the column count
 * from rowType and the parent's width, and setEntries runs it again for a new item count. A
 * release over the pressed cell selects it and passes its entry string to the listener.
 */
package raldezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toolkit.DisplayUtils;
import com.toolkit.GeometryUtils;
import butterknife.ButterKnife;

import raldezo.spinner.R;

public class SingleChoiceGroupView extends View {

    /**
     * Copied in setEntries, so changes to the caller's array don't reach the view.
     */
    private String[] entries;

    private float itemSize;
    private float itemGap;
    private int selectedColor;
    /**
     * 0 keeps every item on one row; 1 wraps with as many columns as fit; any other value wraps
     * and evens out the row lengths.
     */
    private int rowType;

    private Paint paint;
    private RectF itemRect;
    private float cornerRadius;

    /**
     * Starts at 1, so the view lays out one cell until setEntries is called.
     */
    protected int itemCount;
    private int columns;

    /**
     * -1 means no cell, for both the pressed and the selected index.
     */
    private int pressedIndex = -1;
    private int selectedIndex = -1;
    private OnItemSelectedListener selectListener;

    public SingleChoiceGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemRect = new RectF();
        Resources resources = context.getResources();

        // attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleChoiceGroup, 0, 0);

        // -1 marks the attribute as absent, since a real dimension is never negative; the default
        // then comes from resources.
        itemSize = a.getDimension(R.styleable.SingleChoiceGroup_itemSize, -1.0f);
        if (itemSize < 0)
            itemSize = resources.getDimension(R.dimen.scg_item_size);

        itemGap = a.getDimension(R.styleable.SingleChoiceGroup_itemGap, -1.0f);
        if (itemGap < 0)
            itemGap = resources.getDimension(R.dimen.scg_item_gap);

        // A colour of 0 means unset here, so an explicit fully transparent value is also replaced
        // by the resource colour.
        selectedColor = a.getColor(R.styleable.SingleChoiceGroup_selectedColor, 0);
        if (selectedColor == 0)
            selectedColor = resources.getColor(R.color.scg_selected_color);

        rowType = a.getInt(R.styleable.SingleChoiceGroup_rowType, 0);

        // The TypedArray must be recycled once all attributes have been read.
        a.recycle();

        // defaults
        itemCount = 1;
        columns = 1;

        // other
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1.5f, context));

        cornerRadius = DisplayUtils.dpToPx(4.0f, context);

        ButterKnife.inject(this);
    }

    /**
     * Mirrors the layout in onDraw. With itemSize 40 and gap 10, the span is 50 and the ratio 0.8.
     * A y of 35 below top gives 0.7, so row 0 with a fraction inside the cell. A y of 45 gives 0.9
     * > 0.8, which falls in the gap and returns -1.
     */
    private int hitTestItem(MotionEvent event) {
        // hit test
        float x = event.getX();
        float y = event.getY();
        int hitIndex = -1;

        float top = (getHeight() - getDesiredHeight()) * 0.5f + itemGap;
        if (y < top)
            return hitIndex;

        float span = itemSize + itemGap;

        float realY = y - top;
        float rowNumberValue = realY / span;
        int rowIndex = (int) rowNumberValue;

        if (rowIndex >= getRowNumber())
            return hitIndex;

        float fraction = rowNumberValue - rowIndex;
        float ratio = itemSize / span;
        if (fraction > ratio)
            return hitIndex;

        // Each row is centred by its own width, so a short last row has a larger left edge than
        // the full rows.
        int rowSize = itemsInRow(rowIndex);
        float rowWidth = spanOf(rowSize);
        float left = (getWidth() - rowWidth) * 0.5f + itemGap;

        if (x < left)
            return hitIndex;

        float realX = x - left;
        float numberValue = realX / span;
        int columnIndex = (int) numberValue;

        // This rejects touches beyond the last cell of a short row.
        if (columnIndex >= rowSize)
            return hitIndex;

        fraction = numberValue - columnIndex;
        if (fraction > ratio)
            return hitIndex;

        int index = columns * rowIndex + columnIndex;
        if (index < itemCount)
            hitIndex = index;
        return hitIndex;
    }

    private void drawItemBox(int color, Paint.Style style, Canvas canvas) {
        paint.setColor(color);
        paint.setStyle(style);
        canvas.drawRoundRect(itemRect, cornerRadius, cornerRadius, paint);
    }

    private float spanOf(int count) {
        // Counts a gap on both outer sides: 3 cells of 40 with gaps of 10 span 3*40 + 4*10 = 160.
        return count * itemSize + (count + 1) * itemGap;
    }

    private int itemsInRow(int rowIndex) {
        // Full rows hold columns cells, and the last partial row holds the remainder. With 7 items
        // in 3 columns, row 1 ends at index 5 < 7 and holds 3, while row 2 would end at 8 and
        // holds 7 % 3 = 1.
        return (rowIndex + 1) * columns - 1 < itemCount ? columns : itemCount % columns;
    }

    private float getDesiredHeight() {
        return spanOf(getRowNumber());
    }

    private float getDesiredWidth() {
        return spanOf(columns);
    }

    private int getRowNumber() {
        // Ceiling division: 7 items in 3 columns give 2 + 1 = 3 rows, and 6 items give 2.
        return itemCount / columns + (itemCount % columns == 0 ? 0 : 1);
    }

    private void setPressedItemIndex(int index) {
        if (pressedIndex != index) {
            pressedIndex = index;
            invalidate();
        }
    }

    private void setRowItemNumMax(int maxCount) {
        // The bounds passed to GeometryUtils.clamp are 1 and itemCount.
        columns = GeometryUtils.clamp(maxCount, 1, itemCount);
    }

    /**
     * Subclasses draw each cell's content inside boundBox; the base class draws only the pressed
     * and selected boxes.
     */
    protected void drawItem(int index, RectF boundBox, Canvas canvas) {
    }

    /**
     * Out-of-range indexes, including -1, return null, so deselecting passes a null entry to the
     * listener.
     */
    public final String getEntry(int index) {
        if (entries == null || index < 0 || index >= entries.length)
            return null;
        return entries[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Before the first layout there is nothing to place, so drawing is skipped.
        if (width <= 0 || height <= 0)
            return;

        // rows
        float top = (height - getDesiredHeight()) * 0.5f + itemGap;
        float span = itemSize + itemGap;

        for (int r = 0; r < getRowNumber(); r++) {
            float y = top + r * span;
            int rowSize = itemsInRow(r);
            float rowWidth = spanOf(rowSize);
            float x = (width - rowWidth) * 0.5f + itemGap;

            // columns
            for (int c = 0; c < columns; c++) {
                int index = c + columns * r;

                if (index >= itemCount)
                    break;

                float x2 = x + c * span;
                itemRect.set(x2, y, x2 + itemSize, y + itemSize);

                // The pressed fill goes under the item's content and the selection outline goes
                // over it.
                if (index == pressedIndex)
                    drawItemBox(0x44FFFFFF, Paint.Style.FILL, canvas);
                drawItem(index, itemRect, canvas);
                if (index == selectedIndex)
                    drawItemBox(selectedColor, Paint.Style.STROKE, canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int width;

        // For AT_MOST and UNSPECIFIED, the desired size is used.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = (int) Math.ceil(getDesiredWidth());
        }

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightMode == View.MeasureSpec.EXACTLY)
            height = heightSize;
        else {
            height = (int) Math.ceil(getDesiredHeight());
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Recomputes columns. When the full single row plus getLeft() fits the parent's width,
     * everything stays on one row. Otherwise columns is the largest count whose span fits the
     * width left of the parent, and at least 1. For 7 items where 5 fit, rowType 1 gives rows of 5
     * and 2. Any other rowType gives 2 rows of ceil(7/2) = 4, so 4 and 3.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int oldColumns = columns;

        if (rowType == 0) {
            setRowItemNumMax(itemCount);
        } else {
            View parent = (View) getParent();

            if (parent == null) {
                setRowItemNumMax(itemCount);
            } else {
                int parentWidth = parent.getWidth();
                int left = getLeft();
                float rowWidth = left + spanOf(itemCount);
                if (rowWidth < parentWidth) {
                    setRowItemNumMax(itemCount);
                } else {
                    int suitWidth = parentWidth - left;
                    // The loop writes the columns field itself, starting at itemCount - 1 because
                    // the full count was already found too wide.
                    for (columns = itemCount - 1; columns > 0; columns--) {
                        rowWidth = spanOf(columns);
                        if (rowWidth <= suitWidth)
                            break;
                    }
                    // When even one cell is too wide, the loop ends at 0 and this forces a single
                    // column.
                    columns = Math.max(1, columns);

                    if (rowType == 1) {
                        setRowItemNumMax(columns);
                    } else {
                        int rowNum = getRowNumber();
                        int itemNum = itemCount / rowNum;
                        if (itemCount % rowNum != 0)
                            itemNum++;
                        setRowItemNumMax(Math.min(itemNum, columns));
                    }
                }
            }
        }

        // The size was measured with the old column count, so a new count measures again, once
        // this layout pass is over.
        if (columns != oldColumns)
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, the gesture is claimed only when it lands on a cell; returning false
        // lets a touch on empty space go to other views.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressedItemIndex(hitTestItem(event));
                return pressedIndex != -1;

            case MotionEvent.ACTION_UP:
                // A cell is selected only when the finger lifts over the same cell it went down
                // on.
                if (pressedIndex >= 0 && pressedIndex == hitTestItem(event)) {
                    setSelectedItemIndex(pressedIndex);
                    performClick();
                }
                setPressedItemIndex(-1);
                return true;

            case MotionEvent.ACTION_CANCEL:
                setPressedItemIndex(-1);
                return true;

            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed cell clears the press, and sliding back does not restore
                // it, so that gesture can no longer select.
                if (pressedIndex >= 0 && pressedIndex != hitTestItem(event)) {
                    setPressedItemIndex(-1);
                }
                return true;

            default:
                return true;
        }
    }

    public void setEntries(String... entries) {
        itemCount = entries.length;
        this.entries = new String[entries.length];
        for (int i = 0; i < entries.length; i++)
            this.entries[i] = entries[i];

        // The columns are worked out again for the new count, then measured and drawn with it.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public void setSelectItemListener(OnItemSelectedListener listener) {
        this.selectListener = listener;
    }

    /**
     * A value that matches no entry selects -1, clearing the selection; with no entries set,
     * nothing changes.
     */
    public void setSelectedItem(String value) {
        int index = -1;

        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(value)) {
                    index = i;
                    break;
                }
            }

            setSelectedItemIndex(index);
        }
    }

    /**
     * The listener fires only on a real change, so selecting the current index again does not
     * notify it.
     */
    public void setSelectedItemIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();

            if (selectListener != null)
                selectListener.onItemSelected(this, getEntry(index));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SingleChoiceGroupView sender, String entry);
    }
}
