package ui.material.dialog;

import android.content.Context;
import android.view.View;

/**
 * TODO(text issue): a dialog with a title, a view and two buttons.
 */
public class DialogBuilder {
    public DialogBuilder(Context context) {
    }

    public void setTitle(String title) {
    }

    public void setView(View view) {
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
    }

    public void show() {
    }

    public void dismiss() {
    }
}
