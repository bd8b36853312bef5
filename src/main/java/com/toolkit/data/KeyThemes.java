/*
 * Opens an asset named by the theme key and decodes it into a Bitmap. A missing asset becomes an
 * IllegalStateException instead of a checked IOException.
 */
package com.toolkit.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keypad theme images. Each theme is an image in the assets, stored under its theme key.
 */
public final class KeyThemes {

    public static Bitmap loadBitmap(String key, Context context) {
        try {
            InputStream is = context.getAssets().open(key);
            // decodeStream returns null for data it cannot decode, and that null reaches the
            // caller as the bitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            // The keys are fixed in the app, so every theme image ships with it.
            throw new IllegalStateException("No keypad theme " + key, e);
        }
    }
}
