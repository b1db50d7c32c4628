/*
 * Holds a font's file name, which FontAdapter passes to FontLoader, and the sample text drawn in
 * that font.
 */
package com.support.photoeditor.adapter;

/**
 * A font of the text screen: its file in assets/fonts and the sample shown in it.
 */
public class FontItem {
    public String name;
    public String sample;

    public FontItem(String name, String sample) {
        this.name = name;
        this.sample = sample;
    }
}
