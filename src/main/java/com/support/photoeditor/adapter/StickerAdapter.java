/*
 * Shows each StickerItem as a column-wide ImageView 96 dp tall. The bitmap is decoded through
 * BitmapLoader the first time the item is shown and stored in the item, so later calls reuse it.
 */
package com.support.photoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.support.image.BitmapLoader;

/**
 * The sticker grid: one square image per item, decoded from its asset when the item has none.
 */
public class StickerAdapter extends ItemAdapter<StickerItem> {
    public StickerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter returns only ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        StickerItem item = items.get(position);
        // A failed decode leaves bitmap null, so the cell shows no image and the next getView for
        // this item tries to decode again.
        if (item.bitmap == null) {
            item.bitmap = BitmapLoader.getBitmap(context, item.name, item.category);
        }
        imageView.setImageBitmap(item.bitmap);
        return imageView;
    }
}
