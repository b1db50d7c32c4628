/*
 * Stand-in for the GPU image filter library: there is no GL here. TODO(editor issue): applies the
 * filter to the picture on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.a.b_2;

public class GPUImage {
    public GPUImage(Context context) {
    }

    public void a(Bitmap bitmap) {
    }

    public void a(b_2 filter) {
    }

    public void a() {
    }

    public Bitmap b() {
        return null;
    }
}
