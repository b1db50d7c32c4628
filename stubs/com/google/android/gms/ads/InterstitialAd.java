/*
 * Stand-in for the mobile ads service, which is not rebuilt here: requests are taken and never
 * filled, nothing is ever loaded or shown, and no listener callback fires.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Takes the request; no ad ever comes back. */
    public void a(AdRequest request) {
    }

    /** Loaded: never. */
    public boolean a() {
        return false;
    }

    /** Loading: never. */
    public boolean b() {
        return false;
    }

    /** Show: there is nothing to show. */
    public void c() {
    }

    public void setAdUnitId(String adUnitId) {
        a(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        a(adListener);
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    public boolean isLoaded() {
        return a();
    }

    public boolean isLoading() {
        return b();
    }

    public void show() {
        c();
    }
}
