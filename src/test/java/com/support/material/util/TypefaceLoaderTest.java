/*
 * Checks the two branches of TypefaceLoader.loadTypeface. An "asset:" name loads and caches that
 * file, falling back to the default face when the file is missing. Any other name, including null,
 * gives a system family in the requested style.
 */
package com.support.material.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceLoaderTest {

    @Test
    public void assetNameLoadsThatAssetCachedUnderTheFullName() {
        Context context = RuntimeEnvironment.getApplication();
        Typeface font = TypefaceLoader.loadTypeface(context, "asset:fonts/DejaVuSansMono.ttf", Typeface.NORMAL);
        // Not the default face, so an asset was really loaded rather than falling back.
        assertNotSame(Typeface.DEFAULT, font);
        Paint paint = new Paint();
        paint.setTypeface(font);
        // monospaced, as only the asset font is
        assertEquals(paint.measureText("WWW"), paint.measureText("iii"), 0.5f);
        // Asking again with BOLD returns the same instance, which shows the cache key is the name
        // alone and the style is ignored on a hit.
        assertSame(font, TypefaceLoader.loadTypeface(context, "asset:fonts/DejaVuSansMono.ttf", Typeface.BOLD));
        assertSame(Typeface.DEFAULT, TypefaceLoader.loadTypeface(context, "asset:fonts/missing.ttf", Typeface.NORMAL));
    }

    @Test
    public void otherNamesGiveTheSystemFamilyInTheStyleAsked() {
        Context context = RuntimeEnvironment.getApplication();
        // The style of the returned face shows the requested style was applied to the system
        // family, for a named family and for null alike.
        assertEquals(Typeface.BOLD_ITALIC, TypefaceLoader.loadTypeface(context, "serif", Typeface.BOLD_ITALIC).getStyle());
        assertEquals(Typeface.ITALIC, TypefaceLoader.loadTypeface(context, null, Typeface.ITALIC).getStyle());
    }
}
