/*
 * Stand-in for the mobile ads service, which is not rebuilt here: requests are taken and never
 * filled, nothing is ever loaded or shown, and no listener callback fires.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends f {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        a(request);
    }

    public void resume() {
        a();
    }

    public void pause() {
        b();
    }

    public void destroy() {
        c();
    }
}
