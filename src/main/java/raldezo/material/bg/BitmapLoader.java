/*
 * Decodes an image from an asset or a content URI into a bitmap just large enough to cover a
 * requested size. load() opens the subclass's stream twice, first for bounds and then to decode
 * with a sample size, and finally shrinks the result with scaleBitmap, so openStream must return a
 * fresh stream on each call. Any IOException, including a source that cannot be opened, gives
 * null.
 */
package raldezo.material.bg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

abstract class BitmapLoader {

    protected Context context;

    private int reqWidth;

    private int reqHeight;

    /**
     * Both sizes must be positive, since load divides by them.
     */
    public BitmapLoader(int reqWidth, int reqHeight, Context context) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.context = context;
    }

    /**
     * Decodes the stream subsampled and scaled down to cover the requested size.
     */
    public final Bitmap load() {
        Bitmap bitmap = null;

        int width = reqWidth, height = reqHeight;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream is = openStream();
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            if (options.outWidth > 0 && options.outHeight > 0) {
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;

                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;

                // The sample size follows the side that must still cover the target: a source
                // wider in aspect than the target is sampled by height. Example: 4000x3000 into
                // 1080x1920 compares 1.33 > 0.56, giving 3000/1920 = 1, so no subsampling.
                // BitmapFactory may round the sample size down to a power of two.
                int inScale = outWidth * 1.0f / outHeight > width * 1.0f / height
                        ? Math.max(1, outHeight / height)
                        : Math.max(1, outWidth / width);
                options.inSampleSize = inScale;

                is = openStream();
                bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
                if (bitmap != null) {
                    bitmap = scaleBitmap(bitmap, width, height);
                }
            }
        } catch (IOException ignored) {
        }

        return bitmap;
    }

    private Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight) {
        Bitmap scaled = null;
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        // Keeps the aspect ratio and only shrinks: one side meets the target and the other
        // overflows. Continuing 4000x3000 to 1080x1920: height 3000 > 1920, so width becomes
        // ceil(4000*1920/3000) = 2560, giving 2560x1920.
        if (srcWidth * 1.0f / srcHeight > targetWidth * 1.0f / targetHeight) {
            if (srcHeight <= targetHeight) {
                return source;
            }
            targetWidth = (int) Math.ceil(srcWidth * 1.0d * targetHeight / srcHeight);
        } else {
            if (srcWidth <= targetWidth) {
                return source;
            }
            targetHeight = (int) Math.ceil(srcHeight * 1.0d * targetWidth / srcWidth);
        }
        scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

        return scaled;
    }

    abstract InputStream openStream() throws IOException;


    static final class UriBitmapLoader extends BitmapLoader {

        private Uri uri;

        UriBitmapLoader(Uri uri, int reqWidth, int reqHeight, Context context) {
            super(reqWidth, reqHeight, context);
            this.uri = uri;
        }

        @Override
        final InputStream openStream() throws FileNotFoundException {
            // A SecurityException from the resolver is not an IOException, so it passes out of
            // load to the caller.
            return context.getContentResolver().openInputStream(uri);
        }
    }

    static final class AssetBitmapLoader extends BitmapLoader {

        private String assetPath;

        AssetBitmapLoader(String assetPath, int reqWidth, int reqHeight, Context context) {
            super(reqWidth, reqHeight, context);
            this.assetPath = assetPath;
        }

        @Override
        final InputStream openStream() throws IOException {
            return context.getAssets().open(assetPath);
        }
    }
}
