/*
 * Shows one confirm dialog whose positive button starts a store search intent. If the device has
 * nothing that handles the intent, the user gets a toast instead of a crash.
 */
package com.support.photoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks whether to look for more of the publisher's apps in the store, and opens it.
 */
public class MoreAppsDialog {

    public void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("More apps")
                .setMessage("Find more apps like this one in the store?")
                .setPositiveButton("Open store", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pub:" + activity.getApplicationInfo().loadLabel(activity.getPackageManager()))));
                        } catch (ActivityNotFoundException e) {
                            AppUtils.showToast(activity, "No store app found");
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
