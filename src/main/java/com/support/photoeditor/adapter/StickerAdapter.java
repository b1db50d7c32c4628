package com.support.photoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.support.image.BitmapLoader;

import java.util.ArrayList;

/**
 * The sticker grid: one square image per item, decoded from its asset when the item has none.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<StickerItem> items = new ArrayList<>();

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        StickerItem item = items.get(position);
        if (item.bitmap == null) {
            item.bitmap = BitmapLoader.getBitmap(context, item.name, item.category);
        }
        imageView.setImageBitmap(item.bitmap);
        return imageView;
    }
}
