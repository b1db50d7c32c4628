/*
 * Resolves a bare font file name to a Typeface by handing TypefaceLoader an asset path with its
 * fonts folder prefixed.
 */
package com.support.photoeditor.util;

import android.content.Context;
import android.graphics.Typeface;

import com.support.material.util.TypefaceLoader;

/**
 * Loads a font file of assets/fonts.
 */
public class FontLoader {
    /**
     * Always asks for the normal style. Per TypefaceLoaderTest, a file that is not in the assets
     * gives Typeface.DEFAULT rather than null.
     */
    public static Typeface loadTypeface(Context context, String name) {
        return TypefaceLoader.loadTypeface(context, "asset:fonts/" + name, Typeface.NORMAL);
    }
}
