/*
 * Builds a dialog with no title whose content is rows of four square swatch views, one per entry
 * of COLORS, in array order. Each swatch is a GradientDrawable filled with its colour and stroked
 * with a border. Each click listener captures its own colour, passes it to the listener and
 * dismisses the dialog. The dialog appears only when show() is called.
 */
package com.support.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog to pick a colour from a grid of swatches. Each swatch carries its colour as its tag; a
 * tap hands that colour to the listener and closes the dialog. The swatch of the initial colour
 * has an amber border.
 */
public class ColorPickerDialog {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Sixteen colours laid out four per row, so the grid is four by four.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            Color.RED, 0xFFFF8000, Color.YELLOW, 0xFF804000,
            Color.GREEN, 0xFF008000, Color.CYAN, Color.BLUE,
            0xFF000080, 0xFF800080, Color.MAGENTA, 0xFFFF80C0
    };

    private static final int COLUMNS = 4;

    private final Dialog dialog;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The swatch side is 56 dp in pixels. At density 2 this is 112 px, which gives a border of
        // 112 / 14 = 8 px.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        int border = size / 14;

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at indexes 0, 4, 8 and 12, so row is never null when a swatch is
            // added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final int color = COLORS[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            // Exact int comparison: an initialColor that is not in the list leaves every border
            // light grey.
            swatch.setStroke(border, color == initialColor ? 0xFFE3A21A : Color.LTGRAY);
            View view = new View(context);
            view.setBackground(swatch);
            view.setTag(color);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(color);
                    dialog.dismiss();
                }
            });
            row.addView(view, new LinearLayout.LayoutParams(size, size));
        }
        dialog.setContentView(grid);
    }

    public void show() {
        dialog.show();
    }
}
