/*
 * ImageCanvasView calls this on every touch-down, passing itself and whether the touch fell on its
 * drawn picture.
 */
package com.support.photoeditor;

import android.view.View;

/**
 * Told when a touch on the picture changes which sticker is selected.
 */
public interface ViewCallback {
    void onStickerSelectionChanged(View view, Boolean hit);
}
