/*
 * Adds to FragmentActivity a progress dialog made on first use, logging helpers, and two fields
 * for the camera output. progressTask is a Runnable, so it can be posted to run later. Its dialog
 * is created on the first run and reused afterwards.
 */
package com.support.photoeditor.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.support.photoeditor.util.Logger;

/**
 * Base of every screen: the activity as a context, screen and event logging, the wait dialog and
 * the Uri and path of the photo the camera is asked to write.
 */
public class BaseActivity extends FragmentActivity {
    private Uri captureUri;
    private String capturePath;

    public final ProgressTask progressTask = new ProgressTask();

    /**
     * run() shows a wait dialog, hide() dismisses it.
     */
    public class ProgressTask implements Runnable {
        /**
         * Created on the first run() and kept, so repeated runs show the same dialog.
         */
        private ProgressDialog dialog;

        @Override
        public void run() {
            if (dialog == null) {
                dialog = new ProgressDialog(BaseActivity.this);
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
            }
            // A finishing activity gets no dialog.
            if (!isFinishing()) {
                dialog.show();
            }
        }

        public void hide() {
            // Does nothing before the first run() or when the dialog is already hidden.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public Activity getActivity() {
        return this;
    }

    public void logEvent(String event) {
        Logger.info("Event", event);
    }

    public void trackScreen(String screen) {
        // Screens are logged as plain events under the same tag.
        logEvent(screen);
    }

    public Uri getCaptureUri() {
        return captureUri;
    }

    public void setCaptureUri(Uri captureUri) {
        this.captureUri = captureUri;
    }

    public String getCapturePath() {
        return capturePath;
    }

    public void setCapturePath(String capturePath) {
        this.capturePath = capturePath;
    }
}
