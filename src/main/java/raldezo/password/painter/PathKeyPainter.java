/*
 * Draws each key's background as the path returned by createPath, filled translucent white when
 * pressed, or stroked with a shadow in the view colour when outlines are shown.
 */
package raldezo.password.painter;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.toolkit.DisplayUtils;
import com.toolkit.GeometryUtils;

import raldezo.password.KeypadView;

/**
 * Draws keys as GeometryUtils polygons of shapeType sides, with rounded corners.
 */
public class PathKeyPainter extends KeyPainter {

    private int shapeType;

    public PathKeyPainter(KeypadView view, int shapeType) {
        super(view);
        // The corner effect sits on the shared strokePaint, so it applies to everything this
        // painter draws with that paint, the arrow and cross included.
        strokePaint.setPathEffect(new CornerPathEffect(DisplayUtils.dpToPx(6f, view.getContext())));
        this.shapeType = shapeType;
        useSoftwareLayer();
    }

    private void drawShape(float radius, int color, Paint.Style style, float x, float y, float size, Canvas canvas) {
        applyStyle(radius, color, style);
        Path path = createPath(shapeType, x, y, size, this.path);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * This is the override hook: subclasses change the geometry and keep the styling, and the
     * reusable path goes in while whatever Path comes back is drawn.
     */
    protected Path createPath(int shapeType, float x, float y, float size, Path path) {
        return GeometryUtils.polygonPath(shapeType, new RectF(x, y, x + size, y + size), path);
    }

    @Override
    protected void drawKey(Canvas canvas, float x, float y, float size, boolean pressed) {
        if (pressed) {
            drawShape(0, 0x44FFFFFF, Paint.Style.FILL, x, y, size, canvas);
        } else if (view.getShowOutline()) {
            drawShape(2.5f, view.getColor(), Paint.Style.STROKE, x, y, size, canvas);
        }
    }
}
