/*
 * Opens the asset at category/name through the context's AssetManager and decodes it with
 * BitmapFactory. Try-with-resources closes the stream either way, and an open failure is printed
 * and returned as null.
 */
package com.support.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the sticker images kept as assets/<category>/<name>.
 */
public class BitmapLoader {

    /** The decoded sticker, or null when the asset is missing or can't be decoded. */
    public static Bitmap getBitmap(Context context, String name, String category) {
        try (InputStream in = context.getAssets().open(category + "/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
