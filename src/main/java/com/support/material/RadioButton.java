/*
 * A plain android.widget.RadioButton with only the inflation constructor, so layout XML can use
 * it.
 */
package com.support.material;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A style choice of the text screen.
 */
public class RadioButton extends android.widget.RadioButton {
    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
