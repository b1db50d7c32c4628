/*
 * Builds and shows three platform AlertDialogs at once, each from a fresh builder, so every call
 * adds a new dialog. The dialogs differ only in their buttons: one closes itself, one can open the
 * store or end the screen, and one asks before ending the screen. The two dialogs that end a
 * screen cast the given Context to Activity, so callers must pass an Activity there.
 */
package com.support.photoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The message, exit and confirm dialogs of the screens.
 */
public class DialogHelper {

    /**
     * A null listener on OK means the button only dismisses the dialog.
     */
    public void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Rate opens the store page of the app; Exit finishes the activity.
     */
    public void showExitDialog(final Context context, String title, String message, boolean cancelable) {
        // When cancelable is false, Back and outside taps cannot close the dialog, so it leaves
        // only through Rate or Exit.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is chosen by this app's own package name, read from the
                        // context rather than passed in.
                        AppUtils.rateApp(context, context.getPackageName());
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /**
     * Yes finishes the activity; No only closes the dialog.
     */
    public void showConfirmDialog(final Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
