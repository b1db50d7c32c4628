/*
 * Static helpers with no shared state, covering app info and store links, network, string and path
 * checks, image orientation and saving, sharing through a FileProvider Uri, and listing asset
 * folders. Saving writes into the album folder under the external storage root. The share and
 * set-as helpers expect a path on disk that the app's FileProvider can serve. Most errors are
 * caught and returned as null, an empty list, an empty string or a toast instead of being thrown.
 */
package com.support.photoeditor.util;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers shared by the screens: toasts, the store, the network, the album folder and images.
 */
public class AppUtils {
    /** The album folder at the external storage root, the one My Work lists. */
    public static final String ALBUM_FOLDER = "Funny Photo Editor";

    public static String getVersionName(Context context) {
        try {
            // Flags 0 are enough because only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void rateApp(Context context, String packageName) {
        try {
            // Opens the store app first. If no activity handles that scheme, the same page opens
            // in a browser through its web address.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        // A chooser is shown every time, even if one app is the default for sending text.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNotEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text != null && text.trim().length() > 0;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isValidPath(String path) {
        // Null, blank and missing paths are all rejected; a path of only spaces fails before the
        // file system is checked.
        return isNotEmpty(path) && fileExists(path);
    }

    /**
     * Turns the bitmap as the file's EXIF orientation says; any other orientation keeps it.
     */
    public static Bitmap rotateImage(Bitmap bitmap, String path) {
        int degrees;
        try {
            // A file without the tag reads as normal and is returned unchanged. A file that can't
            // be read also returns the bitmap as given.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Uses createBitmap with filtering. At 90 or 270 degrees the width and height swap, so
        // 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to a new JPEG file in the album folder and returns its path, or null.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        // The folder is made if missing. If it can't be made, opening the file throws an
        // IOException and the method returns null.
        File folder = new File(Environment.getExternalStorageDirectory(), ALBUM_FOLDER);
        folder.mkdirs();
        // Named after the current time in milliseconds.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality, and the stream closes when the try block
            // ends.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void scanFile(Context context, File file) {
        // Asks the media scanner to index the file so galleries list it; no mime type or callback
        // is passed.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static Uri getImageUri(Context context, String path) {
        // The authority is the package name plus ".provider" and has to match the provider the app
        // declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    public static void shareImage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getImageUri(context, path));
        // Grants the receiving app read access to the content Uri, since that app can't open the
        // file path itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share image"));
    }

    public static void setAsImage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(getImageUri(context, path), "image/*");
        // The extra repeats the mime type for receivers that read it from the extras.
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Set as"));
    }

    public static void setAsWallpaper(Context context, String path) {
        try {
            // Decodes the whole file at full size, and any exception ends in the failure toast.
            WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeFile(path));
            showToast(context, "Wallpaper set");
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "Wallpaper could not be set");
        }
    }

    /** The sticker files in assets/<category>. */
    public static ArrayList<String> getStickerNames(Context context, String category) {
        return listAssets(context, category);
    }

    /** The font files in assets/fonts. */
    public static ArrayList<String> getFontNames(Context context) {
        return listAssets(context, "fonts");
    }

    /**
     * Shared by both listings: returns entries sorted by name, or an empty list when the folder
     * can't be listed.
     */
    private static ArrayList<String> listAssets(Context context, String folder) {
        try {
            String[] names = context.getAssets().list(folder);
            Arrays.sort(names);
            // Copied into an ArrayList so callers can add or remove entries.
            return new ArrayList<>(Arrays.asList(names));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
