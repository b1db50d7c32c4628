/*
 * Two mutable static int counters that start at zero, shared process-wide with no synchronization.
 */
package com.support.photoeditor.util;

/**
 * Counters shared by every screen that shows an interstitial ad.
 */
public class Config {
    public static int adCounter = 0;
    public static int clickCount = 0;
}
