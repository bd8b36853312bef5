/*
 * Paints one keypad key in two layers: draw lets a subclass paint the background through drawKey,
 * then overlays a left arrow at row 3 column 0, a cross at row 3 column 2, or the key's text label
 * elsewhere. Subclasses style the shared strokePaint through applyStyle. Label colour is set only
 * by updateTextColor, so that must be called before labels follow view.getColor().
 */
package raldezo.password.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.toolkit.DisplayUtils;

import raldezo.password.KeypadView;

public class KeyPainter {

    protected KeypadView view;
    /**
     * Background and symbol drawing both use this paint, and shadow, colour and style carry over
     * from the last draw, so every drawing path calls applyStyle first.
     */
    protected Paint strokePaint;
    private Paint textPaint;
    /**
     * This is a reusable path that subclasses may fill in drawKey; draw then resets it for the
     * arrow or cross.
     */
    protected Path path = new Path();
    private final Rect textBounds = new Rect();

    protected float getTextScale() {
        return 0.5f;
    }

    public KeyPainter(KeypadView view) {
        this.view = view;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f, view.getContext()));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setShadowLayer(2.5f, 3, 3, 0xAA000000);
        // This runs inside the constructor, so an override runs before its subclass's fields are
        // set and must not depend on them; the text size is fixed here from view.getKeySize().
        textPaint.setTextSize(view.getKeySize() * getTextScale());
    }

    private void drawOutlinePath(Canvas canvas, Path path) {
        applyStyle(2.5f, view.getColor(), Paint.Style.STROKE);
        canvas.drawPath(path, strokePaint);
    }

    protected final void applyStyle(float radius, int color, Paint.Style style) {
        strokePaint.setShadowLayer(radius, 3, 3, 0xAA000000);
        strokePaint.setColor(color);
        strokePaint.setStyle(style);
    }

    protected void drawKey(Canvas canvas, float x, float y, float size, boolean pressed) {
    }

    public final void draw(Canvas canvas, int row, int column, float x, float y, float size, boolean pressed) {
        drawKey(canvas, x, y, size, pressed);
        if (row == 3 && column == 0) {
            // Left arrow
            float centerX = x + 0.5f * size;
            float centerY = y + 0.5f * size;
            // With size 100 at (0,0), d is 15, and three strokes leave (35,50) to reach (50,35),
            // (50,65) and (65,50).
            final float d = 0.15f * size;
            path.reset();
            path.moveTo(centerX - d, centerY);
            path.lineTo(centerX, centerY - d);
            path.moveTo(centerX - d, centerY);
            path.lineTo(centerX, centerY + d);
            path.moveTo(centerX - d, centerY);
            path.lineTo(centerX + d, centerY);
            drawOutlinePath(canvas, path);
        } else if (row == 3 && column == 2) {
            // Cross
            float centerX = x + 0.5f * size;
            float centerY = y + 0.5f * size;
            final float d = 0.12f * size;
            path.reset();
            path.moveTo(centerX - d, centerY - d);
            path.lineTo(centerX + d, centerY + d);
            path.moveTo(centerX - d, centerY + d);
            path.lineTo(centerX + d, centerY - d);
            drawOutlinePath(canvas, path);
        } else {
            String text = String.valueOf(KeypadView.keyLabel(KeypadView.keyIndex(row, column)));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Subtracting the measured bounds' centre from the key centre centres the glyph itself
            // rather than its baseline origin.
            canvas.drawText(text,
                    x + 0.5f * size - textBounds.exactCenterX(),
                    y + 0.5f * size - textBounds.exactCenterY(), textPaint);
        }
    }

    public final void updateTextColor() {
        textPaint.setColor(view.getColor());
    }

    protected final void useSoftwareLayer() {
        // Set a software layer so that the paint shadows are drawn
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
