package com.support.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * TODO(sticker issue): decodes the sticker assets/<category>/<name>.
 */
public class BitmapLoader {
    public static Bitmap getBitmap(Context context, String name, String category) {
        return null;
    }
}
