/*
 * Holds an effect's name and drawable id as public fields; EffectAdapter builds its label from the
 * drawable's name.
 */
package com.support.photoeditor.adapter;

/**
 * An effect of the editor's row: its name and thumbnail drawable.
 */
public class EffectItem {
    public String name;
    public int imageId;

    public EffectItem(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }
}
