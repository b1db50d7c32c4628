/*
 * Shows each FontItem as a centred 32 sp TextView whose sample text is set in the typeface
 * FontLoader loads for the item's name. A TextView passed back as convertView is reused. Every
 * property set here is set again on reuse, so a recycled row keeps nothing of its former item.
 */
package com.support.photoeditor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applife.funny.photo.editor.R;
import com.support.photoeditor.util.FontLoader;

import java.util.ArrayList;

/**
 * The fonts of the text screen: each item shows its sample in its own font.
 */
public class FontAdapter extends ItemAdapter<FontItem> {
    public FontAdapter(Context context) {
        super(context);
    }

    /**
     * Same as setItems: the list is kept by reference and the list view is refreshed.
     */
    public void setFonts(ArrayList<FontItem> items) {
        setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        FontItem item = items.get(position);
        // 12 dp side padding in pixels, with no top or bottom padding.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(32);
        view.setTextColor(context.getResources().getColor(R.color.text));
        view.setText(item.sample);
        view.setTypeface(FontLoader.loadTypeface(context, item.name));
        return view;
    }
}
