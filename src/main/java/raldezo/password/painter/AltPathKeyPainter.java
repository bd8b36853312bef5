/*
 * Plugs GeometryUtils.starPath into the createPath hook of PathKeyPainter, so keys keep that
 * painter's pressed fill and shadowed outline but use this path instead.
 */
package raldezo.password.painter;

import android.graphics.Path;
import android.graphics.RectF;

import com.toolkit.GeometryUtils;

import raldezo.password.KeypadView;

public final class AltPathKeyPainter extends PathKeyPainter {

    public AltPathKeyPainter(KeypadView view, int shapeType) {
        super(view, shapeType);
    }

    @Override
    protected Path createPath(int shapeType, float x, float y, float size, Path path) {
        return GeometryUtils.starPath(shapeType, new RectF(x, y, x + size, y + size), path);
    }
}
