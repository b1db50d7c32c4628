/*
 * Stand-in for the GPU image filter library: there is no GL here, so the filter is applied to the
 * picture on the CPU when the result is asked for.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.a.b_2;

public class GPUImage {
    private Bitmap picture;
    private b_2 filter;

    public GPUImage(Context context) {
    }

    /** The picture to filter. */
    public void a(Bitmap bitmap) {
        picture = bitmap;
    }

    /** The filter to apply. */
    public void a(b_2 filter) {
        this.filter = filter;
    }

    /** Asks for a redraw; with no surface here there is nothing to redraw. */
    public void a() {
    }

    /** The picture with the filter applied (a copy of it when there is no filter). */
    public Bitmap b() {
        if (filter == null) {
            return picture.copy(Bitmap.Config.ARGB_8888, true);
        }
        return filter.filter(picture);
    }
}
