/*
 * Draws each key's background with the path GeometryUtils.pathInBounds builds for the key square,
 * reusing the shared path object.
 */
package raldezo.password.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.toolkit.GeometryUtils;

import raldezo.password.KeypadView;

/**
 * Draws keys with the box path from GeometryUtils.
 */
public final class ShapeKeyPainter extends KeyPainter {

    public ShapeKeyPainter(KeypadView view) {
        super(view);
        useSoftwareLayer();
    }

    private void drawShape(float radius, int color, Paint.Style style, float x, float y, float size, Canvas canvas) {
        applyStyle(radius, color, style);
        Path path = GeometryUtils.pathInBounds(x, y, size, size, this.path);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    protected void drawKey(Canvas canvas, float x, float y, float size, boolean pressed) {
        // Pressed keys get a shadowless translucent white fill; otherwise the outline is stroked
        // in the view colour with a 2.5 shadow radius, and nothing is drawn when outlines are off.
        if (pressed) {
            drawShape(0, 0x44FFFFFF, Paint.Style.FILL, x, y, size, canvas);
        } else if (view.getShowOutline()) {
            drawShape(2.5f, view.getColor(), Paint.Style.STROKE, x, y, size, canvas);
        }
    }
}
