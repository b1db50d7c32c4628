/*
 * A plain holder of a sticker's id, asset category and file name, plus a bitmap that may start
 * null. StickerAdapter fills the bitmap in once decoded, and it stays on the item.
 */
package com.support.photoeditor.adapter;

import android.graphics.Bitmap;

/**
 * A sticker of the list: its asset file in its category, and its image once decoded.
 */
public class StickerItem {
    public String id;
    public String category;
    public String name;
    public Bitmap bitmap;

    public StickerItem(String id, String category, String name, Bitmap bitmap) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.bitmap = bitmap;
    }
}
