/*
 * Robolectric tests that drive EditorActivity with native graphics, opening it on a generated
 * two-colour JPEG passed as the "Imagepath" extra and judging it by what its canvas view draws.
 * The helpers chain together: `jpeg` builds the picture, `start` opens the editor with storage
 * granted and AsyncTask work run inline, `shown` idles the main looper and renders the first child
 * of the picture frame, and `touch` builds one- or two-pointer events. Each test drives one
 * feature and checks rendered pixels, toasts, started intents or files in the "Funny Photo Editor"
 * folder. The features are EXIF turning and fitting, filter lookup tables, the lock, saving and
 * its dialog, replacing the picture, and the back prompt.
 */
package com.support.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applife.funny.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    /**
     * Each colour's channels sit far from the other's, so the two halves stay apart even after
     * JPEG shifts them within assertNear's tolerance.
     */
    private static final int RED = Color.rgb(220, 40, 40), BLUE = Color.rgb(40, 60, 220);

    /** A JPEG of w x h, left half one colour, right half the other. */
    private static File jpeg(int w, int h, int left, int right) throws Exception {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // i % w is the pixel's column, and columns below w / 2 take the left colour; for w =
            // 64, columns 0 to 31 are left and 32 to 63 are right.
            pixels[i] = i % w < w / 2 ? left : right;
        }
        File file = File.createTempFile("picture", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 still lets JPEG move channel values a little, which is why pixel checks
            // on these pictures use assertNear rather than exact equality.
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The editor as the dashboard opens it, storage granted, tasks run on the main looper. */
    private static EditorActivity start(File picture) {
        // With this executor, AsyncTask background work runs on the calling thread, so after the
        // main looper idles the task's results are already on screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The permission is granted before the activity is built, so its storage work runs with
        // the permission already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("Imagepath", picture.getAbsolutePath());
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views are laid out when the editor is returned.
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, including posted layout and task
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View canvasView(EditorActivity editor) {
        // The canvas being checked is taken to be the first child of the layout_frame_pic group.
        return ((ViewGroup) editor.findViewById(R.id.layout_frame_pic)).getChildAt(0);
    }

    private static Bitmap shown(EditorActivity editor) {
        // Idling first applies pending layout and posted work, so the size and content read below
        // are current.
        idle();
        View view = canvasView(editor);
        // createBitmap rejects a zero width or height, so this needs the view to have been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared. Each channel must
        // differ by less than 12: expected 220 passes against 212 but fails against 232.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 12);
        }
    }

    /** Sends one touch event with a pointer per (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates are read in pairs; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The id array holds two ids, so at most two pointers are supported; downTime and
        // eventTime are 0, x and y precision 1, and meta state, device, edge flags, source and
        // flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Whether a one-finger drag, or a two-finger spread, changes the drawn picture. */
    private static boolean moves(EditorActivity editor, boolean pinch) {
        // The picture is rendered before any touch so it can be compared after the gesture.
        Bitmap before = shown(editor);
        View view = canvasView(editor);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        if (pinch) {
            // POINTER_2_DOWN adds a second pointer at index 1. The spread then grows the pointers'
            // distance from about 70.7 to about 155.6, roughly 2.2 times.
            touch(view, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100, 150, 150);
            touch(view, MotionEvent.ACTION_MOVE, 90, 90, 200, 200);
            touch(view, MotionEvent.ACTION_POINTER_2_UP, 90, 90, 200, 200);
        } else {
            // A one-finger move of (40, 30) from the down point.
            touch(view, MotionEvent.ACTION_MOVE, 140, 130);
        }
        touch(view, MotionEvent.ACTION_UP, 90, 90);
        // sameAs compares size and every pixel, so any visible shift or scale counts as a change.
        return !shown(editor).sameAs(before);
    }

    @Test
    public void showsPictureFittedAndTurnedByExifAndFinishesWithoutPath() throws Exception {
        // A wide 64x32 picture; the orientation tag below makes it show as 32 wide and 64 tall.
        File picture = jpeg(64, 32, RED, BLUE);
        ExifInterface exif = new ExifInterface(picture);
        // The tag is written into the file itself, so the editor sees it only by reading the
        // picture's EXIF.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        Bitmap shown = shown(start(picture));
        int w = shown.getWidth(), h = shown.getHeight();
        // Turned a quarter clockwise, the left half is on top; the tall picture fills the height.
        assertNear(RED, shown.getPixel(w / 2 + 2, 2));
        assertNear(BLUE, shown.getPixel(w / 2 + 2, h - 3));
        // Alpha 0 at the middle of the left edge shows the fitted picture leaves uncovered,
        // transparent space beside it.
        assertEquals(0, Color.alpha(shown.getPixel(2, h / 2)));

        // Started with no "Imagepath" extra, the editor is expected to finish at once.
        assertTrue(Robolectric.buildActivity(EditorActivity.class).setup().get().isFinishing());
    }

    private static void tap(View list, int x) {
        touch(list, MotionEvent.ACTION_DOWN, x, 10);
        touch(list, MotionEvent.ACTION_UP, x, 10);
    }

    private static int step(int channel) {
        // Maps a channel from 0..255 onto 0..63 with rounding: 200 gives round(49.41) = 49, and
        // 255 gives 63.
        return Math.round(channel * 63f / 255);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void effectsRecolourThroughTheirTablesAndFirstItemRestores() throws Exception {
        File picture = jpeg(64, 64, Color.rgb(200, 120, 60), Color.rgb(40, 160, 220));
        EditorActivity editor = start(picture);
        editor.findViewById(R.id.txt_filter).performClick();
        ViewGroup list = editor.findViewById(R.id.listView_effect);
        Bitmap original = shown(editor), last = original;
        for (int effect = 1; effect <= 2; effect++) {
            // Item number effect of the list is tapped 10 px inside its left edge; item 0 is
            // tapped in the same way further down to restore.
            tap(list, list.getChildAt(effect).getLeft() + 10);
            // the table at its own size, unscaled by the screen density
            Bitmap table = BitmapFactory.decodeStream(editor.getResources().openRawResource(
                    effect == 1 ? R.drawable.lookup0 : R.drawable.lookup1));
            Bitmap now = shown(editor);
            int w = now.getWidth(), y = now.getHeight() / 2;
            // With y = h / 2, the points lie h / 4 left and right of centre, one in each colour
            // half of the square picture fitted to the view height.
            for (int x : new int[]{w / 2 - y / 2, w / 2 + y / 2}) {
                // Blue picks one of 64 tiles of 64x64 laid out eight across; red and green give
                // the column and row within it. For rgb(200, 120, 60) the tile is 15, so the table
                // pixel read is (7*64 + 49, 1*64 + 30) = (497, 94).
                int c = original.getPixel(x, y), tile = step(Color.blue(c));
                assertNear(table.getPixel(tile % 8 * 64 + step(Color.red(c)), tile / 8 * 64 + step(Color.green(c))),
                        now.getPixel(x, y));
            }
            // Each effect must also differ from the one before it, not only from the original.
            assertFalse(now.sameAs(last));
            last = now;
        }
        // x = 10 falls in the first list item, which is expected to bring back the unfiltered
        // picture exactly.
        tap(list, 10);
        assertTrue(shown(editor).sameAs(original));

        // the picture gone from storage: the filter fails on its worker thread and the screen says so
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // A real worker thread takes the place of the inline executor, so this filter run happens
        // off the main thread.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // With the file gone, the filter cannot read the picture again from storage.
        assertTrue(picture.delete());
        tap(list, list.getChildAt(1).getLeft() + 10);
        worker.shutdown();
        // Shutdown and waiting make sure the background step has ended before the main looper is
        // idled to deliver its result.
        assertTrue(worker.awaitTermination(5, TimeUnit.SECONDS));
        idle();
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());
        // The failed filter leaves the picture as it was.
        assertTrue(shown(editor).sameAs(original));
    }

    @Test
    public void lockSwitchesIconAndStopsPanAndZoom() throws Exception {
        EditorActivity editor = start(jpeg(64, 64, RED, BLUE));
        ImageView lock = editor.findViewById(R.id.img_lock_bg);
        // getCreatedFromResId tells which drawable resource the lock icon was made from.
        assertEquals(R.drawable.ic_unlocked_white_96, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // Unlocked, both a drag and a pinch are expected to change the drawn picture.
        assertTrue(moves(editor, false));
        assertTrue(moves(editor, true));

        lock.performClick();
        assertEquals(R.drawable.ic_locked_white_96, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // Locked, both gestures must leave the rendered picture identical.
        assertFalse(moves(editor, false));
        assertFalse(moves(editor, true));

        // A picture that replaces a locked one stays locked.
        pic(editor, R.id.txt_gallery);
        // The gallery pick is answered with a new file Uri, standing for a chosen picture.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), EditorActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(64, 64, BLUE, RED))));
        assertFalse(moves(editor, false));
    }

    private static Dialog save(EditorActivity editor) {
        editor.findViewById(R.id.img_save).performClick();
        // Idling lets the save work and the dialog it opens finish before the dialog is looked up.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Intent chosen(EditorActivity editor) {
        // The started activity is a chooser; the target intent is read from its EXTRA_INTENT
        // extra.
        return shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void saveWritesPhotoToAlbumAndSavedDialogSharesSetsAndCloses() throws Exception {
        EditorActivity editor = start(jpeg(64, 64, RED, BLUE));
        // The album the editor is expected to save into under external storage.
        File album = new File(Environment.getExternalStorageDirectory(), "Funny Photo Editor");
        Bitmap shown = shown(editor);

        Dialog dialog = save(editor);
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
        // After the first save the folder holds exactly one file.
        File saved = album.listFiles()[0];
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        // Points left and right of centre must match between the screen and the decoded saved
        // file, so the saved photo has at least the same extent there.
        assertNear(shown.getPixel(80, 180), photo.getPixel(80, 180));
        assertNear(shown.getPixel(240, 180), photo.getPixel(240, 180));

        dialog.findViewById(R.id.txt_share).performClick();
        Intent share = chosen(editor);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream Uri's path is checked only for its ending, since the Uri may add a prefix
        // before the file path.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(saved.getPath()));

        // Each action closes the dialog, so the picture is saved again to get a fresh one for the
        // next button.
        save(editor).findViewById(R.id.txt_setas).performClick();
        Intent setAs = chosen(editor);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().getPath().contains(album.getPath()));

        save(editor).findViewById(R.id.txt_setwall).performClick();
        WallpaperManager wallpaper = WallpaperManager.getInstance(editor);
        // The system wallpaper gets a bitmap as wide as the saved photo.
        assertEquals(photo.getWidth(), shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        dialog = save(editor);
        dialog.findViewById(R.id.img_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Four saves leave four files, so each save writes a new file instead of replacing the
        // last.
        assertEquals(4, album.list().length);
    }

    /** Pic, then camera or gallery. */
    private static void pic(EditorActivity editor, int source) {
        editor.findViewById(R.id.txt_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
    }

    @Test
    public void picReplacesPictureFromGalleryAndCamera() throws Exception {
        EditorActivity editor = start(jpeg(64, 64, RED, RED));

        pic(editor, R.id.txt_gallery);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // A file that does not exist is returned first, and a toast from the string resources is
        // expected.
        shadowOf(editor).receiveResult(pick, EditorActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(editor.getCacheDir(), "gone.jpg"))));
        assertEquals(editor.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // The same pick intent is answered again, this time with a real blue picture.
        shadowOf(editor).receiveResult(pick, EditorActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(64, 64, BLUE, BLUE))));
        assertNear(BLUE, shown(editor).getPixel(160, 180));

        pic(editor, R.id.txt_camera);
        // With no activity that handles image capture, the camera choice only shows a toast.
        assertEquals("This Application do not have Camera Application", ShadowToast.getTextOfLatestToast());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registering a resolver for ACTION_IMAGE_CAPTURE makes the camera choice start an
        // activity.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        pic(editor, R.id.txt_camera);
        Intent capture = shadowOf(editor).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a green JPEG to the EXTRA_OUTPUT Uri, standing in for the camera's
        // output.
        try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            Files.copy(jpeg(64, 64, Color.GREEN, Color.GREEN).toPath(), out);
        }
        // The result carries no data, so the new picture can only come from the output Uri the
        // editor supplied.
        shadowOf(editor).receiveResult(capture, EditorActivity.RESULT_OK, null);
        assertNear(Color.GREEN, shown(editor).getPixel(160, 180));
    }

    @Test
    public void backAsksAndYesLeaves() throws Exception {
        EditorActivity editor = start(jpeg(64, 64, RED, BLUE));
        editor.onBackPressed();
        // Back alone does not close the editor; it first shows a confirm dialog.
        assertFalse(editor.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the positive button's work before finishing is checked.
        idle();
        assertTrue(editor.isFinishing());
    }
}
