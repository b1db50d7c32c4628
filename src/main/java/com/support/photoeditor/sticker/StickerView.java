package com.support.photoeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * TODO(editor issue): a movable, scalable, rotatable sticker over the picture.
 */
public class StickerView extends View {
    public boolean inEdit;

    public interface OperationListener {
        void onDeleted();

        void onSelected(StickerView sticker);

        void onBringToFront(StickerView sticker);

        void onDuplicated(StickerView sticker);
    }

    public StickerView(Context context) {
        super(context);
    }

    public void setFlipView(Boolean flip) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setOperationListener(OperationListener listener) {
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
    }
}
