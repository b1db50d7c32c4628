/*
 * Keeps one AdRequest in a static field. The first init call creates it, and it is kept for the
 * process; later calls leave it as it is.
 */
package com.support.photoeditor.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Holds the one ad request every banner and interstitial loads.
 */
public class AdHelper {
    public static AdRequest adRequest;

    public static void init(Context context) {
        if (adRequest == null) {
            adRequest = new AdRequest();
        }
    }
}
