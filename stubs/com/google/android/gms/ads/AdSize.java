/*
 * Stand-in for the mobile ads service, which is not rebuilt here: requests are taken and never
 * filled, nothing is ever loaded or shown, and no listener callback fires.
 */
package com.google.android.gms.ads;

/**
 * Stored only, with no getters, unlike the SDK.
 */
public class AdSize {
    /** The standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
