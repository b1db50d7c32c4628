/*
 * Assembles a plain Dialog by hand: a vertical LinearLayout holding a title TextView, a
 * FrameLayout slot for caller content and a row of two buttons. The constructor fixes the whole
 * view tree once, and the setters only change text, content and listeners on that tree, so they
 * can be called before or after show().
 */
package ui.material.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a view and two buttons. The buttons only call their listeners; a
 * listener that wants the dialog closed calls dismiss().
 */
public class DialogBuilder {
    private final Dialog dialog;
    private final TextView titleView;
    private final FrameLayout content;
    private final Button positiveButton;
    private final Button negativeButton;

    public DialogBuilder(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView, which the platform Dialog requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels, truncated toward zero; at density 2.0 this is 32 px on every
        // side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        root.addView(titleView);

        content = new FrameLayout(context);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        // Width 0 with weight 1 for both buttons splits the row evenly. The negative button is
        // added first, so it sits on the left.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces rather than adds, so the slot never holds more than the last view given.
     */
    public void setView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /**
     * Text and listener replace any earlier ones; with a null listener the button does nothing.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
