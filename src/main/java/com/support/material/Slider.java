package com.support.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * TODO(editor issue): a horizontal slider, position 0 to 1, value the int between min and max.
 */
public class Slider extends View {
    public interface OnPositionChangeListener {
        void onPositionChanged(Slider view, float oldPos, float newPos, int oldValue, int newValue);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return 0;
    }

    public void setValue(float value, boolean animation) {
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
    }
}
