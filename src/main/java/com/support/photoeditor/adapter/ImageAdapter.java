/*
 * Lists file paths and turns each one into an ImageView whose bitmap is decoded from disk on every
 * getView call. Cells are THUMB_DP tall in pixels and as wide as their column, and they
 * center-crop the image. A reused cell keeps its layout and only gets a new bitmap.
 */
package com.support.photoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * The My Work grid: a square thumbnail of each image file, decoded scaled down.
 */
public class ImageAdapter extends ItemAdapter<String> {
    /** Thumbnail side in dp; files are decoded at no less than this. */
    private static final int THUMB_DP = 110;

    public ImageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // At density 2.5 the side is 275 px.
        int size = Math.round(THUMB_DP * context.getResources().getDisplayMetrics().density);
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(2, 2, 2, 2);
        }
        imageView.setImageBitmap(decodeThumbnail(items.get(position), size));
        return imageView;
    }

    /** Decodes the file halved as often as its smaller side stays at least size (null if no image). */
    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the width and height into options; no pixels are kept.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000x3000 file with size 275 passes at 1500, 750 and 375 and stops at 187, so
        // sample is 8 and the decode is 500x375. If the bounds could not be read, the loop does
        // not run and sample stays 1.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        // The second pass decodes pixels. The loop keeps inSampleSize a power of two, which is the
        // step BitmapFactory uses.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
