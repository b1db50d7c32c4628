package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * TODO(editor issue): a horizontally scrolling AdapterView.
 */
public class HorizontalListView extends Gallery {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
