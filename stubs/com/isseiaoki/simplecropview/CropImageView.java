/*
 * Stand-in for the crop view library, which no registry serves. TODO(crop issue): shows the image
 * with the crop frame of the current mode; startCrop cuts it, hands it on and writes it.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

public class CropImageView extends ImageView {
    public enum CropMode {FIT_IMAGE, FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16}

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
    }

    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
    }
}
