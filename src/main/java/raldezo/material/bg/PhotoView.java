/*
 * Custom View that draws one bitmap with a centre-crop fit plus a drag offset. computeBounds
 * derives the scale and the destination rectangle from the view size, the bitmap size and the
 * offset. onDraw, getBitmap and moveBy all use it, so the drawn image, the cropped copy and the
 * drag limits always agree. computeBounds needs a non-null bitmap, so every caller checks for one
 * first.
 */
package raldezo.material.bg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap scaled to cover the whole view and centred. While the drag mover is on, a drag
 * moves the image, but never so far that an edge of the view is left uncovered.
 */
public class PhotoView extends View {

    /** The owner's touch handler, also set as this view's touch listener. */
    public TouchHandler touchHandler;

    private Bitmap bitmap;

    private boolean dragMoverEnabled;

    // Drag offset of the image from its centred place, in view pixels.
    private float offsetX;
    private float offsetY;

    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when the scale is not 1.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * A destination rectangle reused by every computeBounds call, so onDraw allocates nothing.
     */
    private final RectF bounds = new RectF();

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap centred, or nothing for null.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        offsetX = offsetY = 0;
        invalidate();
    }

    /**
     * Returns the part of the bitmap the view shows at the current offset, in bitmap pixels, or
     * null when no bitmap is set.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            return null;
        }
        float scale = computeBounds();
        // Example: a 1000x500 bitmap in a 500x500 view has scale 1; centred it shows x 250..750.
        int x = Math.max(0, Math.round(-bounds.left / scale));
        int y = Math.max(0, Math.round(-bounds.top / scale));
        // Continuing the example, bounds.left is -250, so x is 250 and width is min(1000 - 250,
        // 500) = 500; the min keeps rounding from reaching past the bitmap's edge.
        int width = Math.min(bitmap.getWidth() - x, Math.round(getWidth() / scale));
        int height = Math.min(bitmap.getHeight() - y, Math.round(getHeight() / scale));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /**
     * Turns dragging on or off until the next call, for an image the user is still placing.
     */
    public void setDragMoverEnabledTemporarily(boolean enabled) {
        dragMoverEnabled = enabled;
    }

    /**
     * Moves the image by the given distance, stopping where it would stop covering the view.
     */
    private void moveBy(float dx, float dy) {
        float scale = computeBounds();
        // The offset may reach half the overflow in each direction. For example, a 1000 px wide
        // image in a 500 px view gives maxX 250, so left stays within -500..0 and no view edge is
        // uncovered. On the side that fits exactly, the limit is 0.
        float maxX = (bitmap.getWidth() * scale - getWidth()) * 0.5f;
        float maxY = (bitmap.getHeight() * scale - getHeight()) * 0.5f;
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX + dx));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY + dy));
        invalidate();
    }

    /**
     * Sets bounds to the image's place in the view and returns its scale: the larger of the two
     * side ratios, so both sides cover the view.
     */
    private float computeBounds() {
        // For example, a 400x800 bitmap in an 800x800 view gives max(2, 1) = 2. The image is then
        // 800x1600 with top at -400, so the height is cropped.
        float scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(),
                getHeight() * 1.0f / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) * 0.5f + offsetX;
        float top = (getHeight() - height) * 0.5f + offsetY;
        bounds.set(left, top, left + width, top + height);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            computeBounds();
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    /**
     * Passes touches to a gesture detector for taps, and drags to the image while the drag mover
     * is on.
     */
    public class TouchHandler implements View.OnTouchListener {

        private final GestureDetector detector;

        private float lastX;
        private float lastY;

        public TouchHandler(GestureDetector.OnGestureListener listener) {
            detector = new GestureDetector(getContext(), listener);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every event goes to the detector first, so taps are recognised whether or not
            // dragging is on.
            detector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragMoverEnabled
                    && bitmap != null) {
                moveBy(event.getX() - lastX, event.getY() - lastY);
            }
            // The position is recorded on every event, including down, so the first move is
            // measured from where the finger landed.
            lastX = event.getX();
            lastY = event.getY();
            // Always consumes the event, so this view keeps receiving the rest of the gesture.
            return true;
        }
    }
}
