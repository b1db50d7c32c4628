/*
 * Runs CropActivity on real pixels with native graphics. Each test writes a generated picture to
 * the app cache, opens the crop screen on its path, clicks buttons by resource id and polls the
 * main looper while the crop's worker thread runs. Results are checked three ways: the output
 * file's size and colours, the activity's result code and finishing state, and the dialog and
 * toast shown on failure. One test also sends the crop result back into EditorActivity.
 */
package com.support.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.applife.funny.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /** A 400x300 picture of 50x50 cells, each its own colour. */
    private static Bitmap picture() {
        int[] pixels = new int[400 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Cell column 0–7 and row 0–5. Pixel (125, 75) is in cell (2, 1), so its colour is
            // rgb(72, 50, 183); no two cells share a colour, so a shifted crop samples the wrong
            // one.
            int x = i % 400 / 50;
            int y = i / 400 / 50;
            pixels[i] = Color.rgb(x * 36, y * 50, 255 - x * 36);
        }
        return Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888);
    }

    /**
     * PNG at quality 100 is lossless; JPEG still loses some detail, which is why colour checks
     * allow a tolerance.
     */
    private static String write(Bitmap b, String name, Bitmap.CompressFormat format) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 100, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * setup() takes the activity through create, start and resume, so its buttons are live.
     */
    private static CropActivity open(Intent intent) {
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private static Intent withPath(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("Imagepath", path);
    }

    /** Clicks Done and lets the crop's worker thread and its callbacks run until the screen closes. */
    private static void done(CropActivity crop) throws Exception {
        // The loop allows up to 500 × 10 ms, about 5 s. Sleeping lets the worker thread progress,
        // and idle() runs whatever it has posted to the main thread.
        crop.findViewById(R.id.img_done).performClick();
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(crop.isFinishing());
    }

    /**
     * Compares blue, green and red (bytes at shifts 0, 8 and 16) and ignores alpha; each channel
     * may differ by at most 11.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 12);
    }

    @Test
    public void doneReturnsTheCentredFrameOfEachMode() throws Exception {
        Bitmap source = picture();
        String path = write(source, "picture.png", Bitmap.CompressFormat.PNG);
        // mode button (0: the starting fit mode), expected width, height
        int[][] cases = {{0, 400, 300}, {R.id.txt_crop_11, 300, 300},
                {R.id.txt_crop_169, 400, 225}, {R.id.txt_crop_34, 225, 300}};
        for (int[] c : cases) {
            CropActivity crop = open(withPath(path));
            // Mode 0 clicks nothing, so the fit button must already be selected when the screen
            // opens.
            int button = c[0] == 0 ? R.id.txt_crop_fit : c[0];
            if (c[0] != 0)
                crop.findViewById(c[0]).performClick();
            assertTrue(crop.findViewById(button).isSelected());
            if (c[0] != 0)
                assertFalse(crop.findViewById(R.id.txt_crop_fit).isSelected());
            done(crop);

            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            Bitmap out = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("imageUri"));
            assertEquals(c[1], out.getWidth());
            assertEquals(c[2], out.getHeight());
            // Integer halves of the cut-off margins: 16:9 gives top (300 − 225) / 2 = 37, and 3:4
            // gives left (400 − 225) / 2 = 87.
            int left = (400 - c[1]) / 2;
            int top = (300 - c[2]) / 2;
            // 125, 275, 75 and 225 are cell centres, 25 px from any edge, so a pixel or two of
            // rounding in the crop still reads the same cell's colour.
            for (int sx : new int[]{125, 275})
                for (int sy : new int[]{75, 225})
                    assertNear(source.getPixel(sx, sy), out.getPixel(sx - left, sy - top));
        }
    }

    /** Clicks Done on a crop that cannot succeed: the dialog goes, the screen stays and says so. */
    private static void doneFails(CropActivity crop) throws Exception {
        crop.findViewById(R.id.img_done).performClick();
        // Taken straight after the click, so this is the dialog that Done just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        assertFalse(crop.isFinishing());
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());
        // Cleared so the next call's toast check cannot pass on this call's toast.
        ShadowToast.reset();
    }

    @Test
    public void failedCropOrSaveClosesTheDialog() throws Exception {
        // no picture at the path, so nothing to cut
        doneFails(open(withPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png").getPath())));
        // the cache's "cropped" is a folder, so the cut cannot be written
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped").mkdirs());
        doneFails(open(withPath(write(picture(), "picture.png", Bitmap.CompressFormat.PNG))));
    }

    @Test
    public void cancelReturnsCanceledAndNoExtrasFinishes() throws Exception {
        CropActivity crop = open(withPath(write(picture(), "picture.png", Bitmap.CompressFormat.PNG)));
        crop.findViewById(R.id.img_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());

        // Opened with no extras at all, the screen finishes during setup.
        assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)).isFinishing());
    }

    @Test
    public void editorShowsTheCroppedPicture() throws Exception {
        // A JPEG source, so the editor's route is checked with a lossy file.
        String path = write(picture(), "picture.jpg", Bitmap.CompressFormat.JPEG);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("Imagepath", path);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, start).setup().get();
        editor.findViewById(R.id.txt_crop).performClick();
        // The editor's request is recorded, not run; the test builds the crop screen from it and
        // then hands the result back with receiveResult.
        Intent cropIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());

        CropActivity crop = open(cropIntent);
        crop.findViewById(R.id.txt_crop_11).performClick();
        done(crop);
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("imageUri");
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // imagePath is read by reflection because the test checks the editor's own private state.
        Field imagePath = EditorActivity.class.getDeclaredField("imagePath");
        imagePath.setAccessible(true);
        assertEquals(cropped, imagePath.get(editor));
        Bitmap shown = BitmapFactory.decodeFile((String) imagePath.get(editor));
        // 300×300 is the 1:1 frame of the 400×300 source.
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }
}
