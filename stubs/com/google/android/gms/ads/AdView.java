/*
 * Stand-in for the mobile ads service, which is not rebuilt here: requests are taken and never
 * filled, nothing is ever loaded or shown, and no listener callback fires.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that stays empty. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever shown, so the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Takes the request; no ad ever comes back. */
    public void loadAd(AdRequest request) {
    }

    /**
     * These do nothing here, while the SDK's pause and resume halt and restart the ad and destroy
     * releases it.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
