/*
 * Draws each key's background as a circle inscribed in the key square, leaving the symbols and
 * labels to KeyPainter.draw.
 */
package raldezo.password.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

import raldezo.password.KeypadView;

public final class CircleKeyPainter extends KeyPainter {

    public CircleKeyPainter(KeypadView view) {
        super(view);
        useSoftwareLayer();
    }

    private void drawCircle(float radius, int color, Paint.Style style, float x, float y, float size, Canvas canvas) {
        applyStyle(radius, color, style);
        // The centre is the middle of the square and the radius is half its side; for x=10, y=20,
        // size=100 the circle sits at (60, 70) with radius 50.
        canvas.drawCircle(x + 0.5f * size, y + 0.5f * size, 0.5f * size, strokePaint);
    }

    @Override
    protected void drawKey(Canvas canvas, float x, float y, float size, boolean pressed) {
        if (pressed) {
            drawCircle(0, 0x44FFFFFF, Paint.Style.FILL, x, y, size, canvas);
        } else if (view.getShowOutline()) {
            drawCircle(2.5f, view.getColor(), Paint.Style.STROKE, x, y, size, canvas);
        }
    }
}
