/*
 * Draws an outline shape in each cell of a SingleChoiceGroupView, chosen by that cell's entry
 * string. Each shape fills 70% of the cell, centred, in a white 1.5dp stroke whose corners are
 * rounded by a 3dp CornerPathEffect. The keys in SHAPE_KEYS are the entry values this class draws;
 * any other value leaves the cell empty.
 */
package raldezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.toolkit.DisplayUtils;
import com.toolkit.GeometryUtils;

public class SingleChoiceGroupShape extends SingleChoiceGroupView {

    /**
     * One Path and one RectF are reused for every item drawn, instead of being allocated on each
     * draw.
     */
    private Path path;
    private RectF bounds;
    private Paint outlinePaint;
    private float cornerRadius;

    public SingleChoiceGroupShape(Context context, AttributeSet attrs) {
        super(context, attrs);

        path = new Path();
        bounds = new RectF();
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f, context));

        // corner
        cornerRadius = DisplayUtils.dpToPx(3.0f, context);
        // The same 3dp radius also shapes the rounded rectangle drawn for entry "4".
        outlinePaint.setPathEffect(new CornerPathEffect(cornerRadius));
    }

    @Override
    protected final void drawItem(int index, RectF boundBox, Canvas canvas) {

        // draw shape
        float scale = 0.7f;
        // For a 100x100 cell at (0,0), the shape box is 70x70 from (15,15) to (85,85).
        float width = boundBox.width() * scale;
        float height = boundBox.height() * scale;
        float x = boundBox.centerX() - width * 0.5f;
        float y = boundBox.centerY() - height * 0.5f;
        bounds.set(x, y, x + width, y + height);

        String entryValue = getEntry(index);

        if ("3".equals(entryValue)) {
            // The number of points passed to GeometryUtils.polygonPath or starPath matches the
            // digits of the key ("3" gives 3, "52" gives 5 and "10" gives 10). "4" and "0" are
            // drawn directly on the canvas instead.
            canvas.drawPath(GeometryUtils.polygonPath(3, bounds, path), outlinePaint);

        } else if ("4".equals(entryValue)) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, outlinePaint);

        } else if ("42".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.polygonPath(4, bounds, path), outlinePaint);

        } else if ("5".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.polygonPath(5, bounds, path), outlinePaint);

        } else if ("6".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.polygonPath(6, bounds, path), outlinePaint);

        } else if ("0".equals(entryValue)) {
            // The radius is half the box width; cells are itemSize squares, so the circle touches
            // all four sides of the box.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f, outlinePaint);

        } else if ("02".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.pathInBounds(bounds.left, bounds.top, bounds.width(), bounds.height(), path), outlinePaint);

        } else if ("43".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.starPath(4, bounds, path), outlinePaint);

        } else if ("52".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.starPath(5, bounds, path), outlinePaint);

        } else if ("62".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.starPath(6, bounds, path), outlinePaint);

        } else if ("10".equals(entryValue)) {
            canvas.drawPath(GeometryUtils.starPath(10, bounds, path), outlinePaint);
        }
    }

    /**
     * The key order is the order in which callers pass entries to setEntries; each key has a
     * branch in drawItem.
     */
    public static final String[] SHAPE_KEYS = {
            "3", "4", "42", "5", "6", "0", "02", "43", "52", "62", "10"
    };
}
