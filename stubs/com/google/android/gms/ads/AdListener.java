/*
 * Stand-in for the mobile ads service, which is not rebuilt here: requests are taken and never
 * filled, nothing is ever loaded or shown, and no listener callback fires.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
