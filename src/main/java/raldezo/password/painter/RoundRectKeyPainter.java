/*
 * Draws each key's background as a square with 6 dp rounded corners: a translucent white fill when
 * pressed, otherwise a shadowed outline in the view colour when outlines are on.
 */
package raldezo.password.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.toolkit.DisplayUtils;

import raldezo.password.KeypadView;

public final class RoundRectKeyPainter extends KeyPainter {

    private float radius;
    private final RectF bounds = new RectF();

    public RoundRectKeyPainter(KeypadView view) {
        super(view);
        radius = DisplayUtils.dpToPx(6f, view.getContext());
        useSoftwareLayer();
    }

    /**
     * r is only the shadow radius handed to applyStyle; the corners always use the radius field,
     * so pressed and idle keys keep the same corners.
     */
    private void drawRoundRect(float r, int color, Paint.Style style, float x, float y, float size, Canvas canvas) {
        applyStyle(r, color, style);
        bounds.set(x, y, x + size, y + size);
        canvas.drawRoundRect(bounds, radius, radius, strokePaint);
    }

    @Override
    protected void drawKey(Canvas canvas, float x, float y, float size, boolean pressed) {
        if (pressed) {
            drawRoundRect(0, 0x44FFFFFF, Paint.Style.FILL, x, y, size, canvas);
        } else if (view.getShowOutline()) {
            drawRoundRect(2.5f, view.getColor(), Paint.Style.STROKE, x, y, size, canvas);
        }
    }
}
