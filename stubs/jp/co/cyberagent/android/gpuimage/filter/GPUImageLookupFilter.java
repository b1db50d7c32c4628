/*
 * Stand-in for the GPU image filter library: the lookup table filter, applied on the CPU.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The table is 512x512: 8x8 tiles of 64x64. A colour's blue picks the tile (left to right, then
 * top to bottom), its red the column and its green the row in that tile; the pixel found there
 * is the new colour. Alpha is kept.
 */
public class GPUImageLookupFilter {
    private Bitmap lookupTable;

    public void setBitmap(Bitmap lookupTable) {
        this.lookupTable = lookupTable;
    }

    /** A new bitmap: every pixel of the picture recoloured through the table. */
    public Bitmap filter(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] table = new int[512 * 512];
        lookupTable.getPixels(table, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // Blue picks one nearest tile with no blend between neighbours, unlike the library's
            // shader, which mixes the two tiles around the blue value.
            int tile = step(Color.blue(color));
            int x = (tile % 8) * 64 + step(Color.red(color));
            int y = (tile / 8) * 64 + step(Color.green(color));
            pixels[i] = (table[y * 512 + x] & 0x00FFFFFF) | (color & 0xFF000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** A channel (0 to 255) as one of the table's 64 steps, rounded to the nearest. */
    private static int step(int channel) {
        return (channel * 63 + 127) / 255;
    }
}
