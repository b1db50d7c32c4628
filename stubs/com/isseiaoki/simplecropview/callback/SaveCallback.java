/*
 * Stand-in for the crop view library, which no registry serves: told the Uri the crop was
 * written to.
 */
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
