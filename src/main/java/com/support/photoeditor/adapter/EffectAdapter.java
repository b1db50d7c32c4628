/*
 * Builds a new cell for every row from the EffectItem at that position and never reuses
 * convertView. Each cell is a 72 dp wide frame holding the drawable named by imageId, stretched to
 * fill it. A white label with a black shadow is centred on top. The label text comes from the
 * drawable's resource entry name, not from the item's name field.
 */
package com.support.photoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The editor's effect row: each effect's thumbnail, labelled with the thumbnail's name without its
 * "effect_" prefix.
 */
public class EffectAdapter extends ItemAdapter<EffectItem> {
    public EffectAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EffectItem item = items.get(position);
        // Sizes are in dp and converted with the screen density. At density 3 the padding is 12 px
        // and the width is 216 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (4 * density);

        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (72 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPadding(padding, padding, padding, padding);

        ImageView thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbnail.setImageResource(item.imageId);
        view.addView(thumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView label = new TextView(context);
        // replace removes every occurrence of the prefix, not only a leading one.
        label.setText(context.getResources().getResourceEntryName(item.imageId).replace("effect_", ""));
        label.setTextColor(Color.WHITE);
        label.setShadowLayer(2, 0, 0, Color.BLACK);
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }
}
