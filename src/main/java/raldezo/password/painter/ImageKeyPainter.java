/*
 * Draws one fixed bitmap as every key's background, stretched to fill the key square, with smaller
 * labels than the default painter.
 */
package raldezo.password.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import raldezo.password.KeypadView;

public final class ImageKeyPainter extends KeyPainter {

    private Bitmap bitmap;
    private Rect bounds = new Rect();
    private RectF drawBounds = new RectF();

    public ImageKeyPainter(KeypadView view, Bitmap bitmap) {
        super(view);
        this.bitmap = bitmap;
        useSoftwareLayer();
    }

    @Override
    protected final float getTextScale() {
        // The KeyPainter constructor reads this to size labels, so a 100 px key gets 38.2 px text
        // instead of 50 px.
        return 0.382f;
    }

    @Override
    protected void drawKey(Canvas canvas, float x, float y, float size, boolean pressed) {
        // The pressed flag is ignored, so pressed and idle keys look alike, and the source rect
        // always covers the whole bitmap.
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawBounds.set(x, y, x + size, y + size);
        canvas.drawBitmap(bitmap, bounds, drawBounds, null);
    }
}
