/*
 * Stand-in for the GPU image filter library: the lookup table filter.
 */
package jp.co.cyberagent.android.gpuimage.a;

import android.graphics.Bitmap;

public class b_2 {
    public void a(Bitmap lookupTable) {
    }
}
