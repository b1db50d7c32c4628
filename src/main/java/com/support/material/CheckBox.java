/*
 * A plain android.widget.CheckBox with only the inflation constructor, so layout XML can use it.
 */
package com.support.material;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The multicolour check box of the text screen.
 */
public class CheckBox extends android.widget.CheckBox {
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
