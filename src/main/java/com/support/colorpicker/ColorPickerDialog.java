package com.support.colorpicker;

import android.content.Context;

/**
 * TODO(text issue): a dialog to pick a colour.
 */
public class ColorPickerDialog {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
    }

    public void show() {
    }
}
