/*
 * Drives the launch flow and the dashboard's actions under Robolectric. Most tests start at the
 * splash, advance the looper 3 s and build the dashboard from the intent the splash recorded. Each
 * action is then checked through the next recorded activity start, the latest dialog or the latest
 * toast. Activity results, such as a gallery pick, a camera capture or a permission denial, are
 * delivered by hand to the dashboard.
 */
package com.support.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applife.funny.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The app's start: the splash, then after 3 s the screen it opens. */
    private DashboardActivity startApp(boolean storageGranted) {
        // Granted before the splash is built, so the dashboard sees the permission from its
        // creation.
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    }

    private static Intent nextStarted(DashboardActivity dashboard) {
        // Each call removes and returns the oldest recorded start, or null when none is left;
        // several tests rely on that null.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the button's dismissal and any posted work run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensEditorWith(DashboardActivity dashboard, String path) {
        Intent editor = nextStarted(dashboard);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("Imagepath"));
    }

    private static File writeJpeg(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Start, then the camera or gallery choice of the image source dialog. */
    private static void chooseSource(DashboardActivity dashboard, int source) {
        dashboard.findViewById(R.id.txt_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs pending main-thread work so the dialog is laid out; without a layout,
        // TextView.getLineCount() returns 0.
        shadowOf(Looper.getMainLooper()).idle();
        // the button's word shows on one line
        assertEquals(1, ((TextView) ((ViewGroup) dialog.findViewById(source)).getChildAt(0)).getLineCount());
        dialog.findViewById(source).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void splashShowsVersionThenOpensDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version text comes from the splash's own view.
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // turned during the wait, the splash opens the dashboard once; left with Back, not at all
        ActivityController<SplashActivity> turned = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        turned.recreate();
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Starts are read through the first splash's shadow, but the count takes in the other
        // splashes' starts too: exactly one more after its own was taken at the first check.
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void asksForStorageAndShowsSettingsDialogWhenNeverAskAgain() {
        DashboardActivity dashboard = startApp(false);
        // The storage permission is requested as soon as the dashboard starts without it.
        assertEquals(STORAGE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        nextStarted(dashboard); // the platform's permission screen

        // Feeds back a denial as the result of the permission request, which should bring up the
        // settings dialog.
        dashboard.onRequestPermissionsResult(1010, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        click(settings, DialogInterface.BUTTON_POSITIVE);
        Intent intent = nextStarted(dashboard);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is a package: Uri, so its scheme-specific part is the bare package name.
        assertEquals(dashboard.getPackageName(), intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void albumOpensMyWork() {
        DashboardActivity dashboard = startApp(true);
        dashboard.findViewById(R.id.txt_album).performClick();
        assertEquals(MyWorkActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
    }

    /**
     * Runs at xxhdpi with native graphics, so text is really measured for the one-line check in
     * chooseSource.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPickOpensEditorOrToastsWhenFileIsMissing() throws Exception {
        DashboardActivity dashboard = startApp(true);
        File picture = writeJpeg(new File(dashboard.getCacheDir(), "picked.jpg"));

        chooseSource(dashboard, R.id.txt_gallery);
        Intent chooser = nextStarted(dashboard);
        // The gallery choice starts a chooser that wraps an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A file Uri resolves to its own path, so the editor should get the file's absolute path.
        shadowOf(dashboard).receiveResult(chooser, DashboardActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertOpensEditorWith(dashboard, picture.getAbsolutePath());

        chooseSource(dashboard, R.id.txt_gallery);
        chooser = nextStarted(dashboard);
        // The file does not exist, so the dashboard shows a toast and starts nothing.
        shadowOf(dashboard).receiveResult(chooser, DashboardActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(dashboard.getCacheDir(), "gone.jpg"))));
        assertEquals(dashboard.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(dashboard));
    }

    @Test
    public void cameraWritesToProviderUriAndOpensEditor() throws Exception {
        DashboardActivity dashboard = startApp(true);
        chooseSource(dashboard, R.id.txt_camera);
        // With no resolvable camera activity, the first attempt only shows a toast.
        assertEquals("This Application do not have Camera Application", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(dashboard));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the second attempt find a camera.
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chooseSource(dashboard, R.id.txt_camera);
        Intent capture = nextStarted(dashboard);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to the app's own provider, whose authority is the package name
        // plus ".provider".
        assertEquals(dashboard.getPackageName() + ".provider", output.getAuthority());

        File photo = new File(dashboard.getCapturePath());
        // Writing through the provider Uri must land in the file at getCapturePath; the length
        // check confirms they are the same file.
        try (OutputStream out = dashboard.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(photo.length() > 0);
        // The result carries no data intent, so the editor path has to come from the dashboard's
        // stored capture path.
        shadowOf(dashboard).receiveResult(capture, DashboardActivity.RESULT_OK, null);
        assertOpensEditorWith(dashboard, photo.getAbsolutePath());
    }

    @Test
    public void rateShareDisclaimerMoreAppsAndExit() {
        DashboardActivity dashboard = startApp(true);
        // The suffix shared by the rate Uri and the share text.
        String store = "details?id=" + dashboard.getPackageName();

        dashboard.findViewById(R.id.txt_rate).performClick();
        assertEquals("market://" + store, nextStarted(dashboard).getDataString());

        dashboard.findViewById(R.id.txt_share).performClick();
        // Share also goes through a chooser; the ACTION_SEND is inside its EXTRA_INTENT.
        Intent share = nextStarted(dashboard).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        dashboard.findViewById(R.id.txt_Disclaimer).performClick();
        assertEquals(dashboard.getString(R.string.Disclaimer_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        dashboard.findViewById(R.id.txt_more_app).performClick();
        AlertDialog moreApps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(moreApps.isShowing());
        click(moreApps, DialogInterface.BUTTON_POSITIVE);
        // The positive button of the more-apps dialog starts a market search.
        assertTrue(nextStarted(dashboard).getDataString().startsWith("market://search"));

        // Back does not finish right away; it shows a dialog and leaves the screen open.
        dashboard.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertFalse(dashboard.isFinishing());
        // In the exit dialog the negative button is the one that finishes the activity.
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dashboard.isFinishing());
    }
}
