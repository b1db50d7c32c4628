/*
 * Robolectric tests for MyWorkActivity, a grid of the pictures in the "Funny Photo Editor" folder,
 * and MyWorkViewActivity, the pager viewer it opens. writePictures puts solid red, green and blue
 * 600x400 PNGs named IMG_0 to IMG_2 into the folder. colourOf maps any path back to its colour
 * through the digit in its name, so checks do not depend on the order the grid lists files.
 * openViewer taps a grid item, starts the viewer from the intent My Work fired, and leaves My Work
 * stopped but alive. Later checks can then read its adapter or restart it.
 */
package com.support.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.applife.funny.photo.editor.R;
import com.support.photoeditor.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkActivityTest {
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * The same folder the editor tests expect saves to land in, under external storage.
     */
    private final File album = new File(Environment.getExternalStorageDirectory(), "Funny Photo Editor");
    private ActivityController<MyWorkActivity> myWork;
    private MyWorkViewActivity viewer;

    @Before
    public void setUp() {
        // writePictures opens files in this folder directly, so the folder must exist first.
        album.mkdirs();
    }

    private static Bitmap picture(int colour) {
        // 600 px wide, larger than a grid thumbnail, which lets the thumbnail check see the
        // picture was scaled down.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private void writePictures() throws Exception {
        for (int i = 0; i < COLOURS.length; i++) {
            // The name's fifth character is the index into COLOURS; IMG_2.png maps to BLUE.
            try (FileOutputStream out = new FileOutputStream(new File(album, "IMG_" + i + ".png"))) {
                picture(COLOURS[i]).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private GridView grid() {
        return myWork.get().findViewById(R.id.listView);
    }

    private static int colourOf(Object path) {
        // Works only for names with a single digit at index 4, such as those writePictures
        // creates.
        return COLOURS[new File((String) path).getName().charAt(4) - '0'];
    }

    private static int centreColour(ImageView view) {
        // The drawable must be a BitmapDrawable, or the cast fails.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** My Work from the dashboard's intent; a tap on the grid item opens the viewer it starts. */
    private void openViewer(int position) throws Exception {
        writePictures();
        myWork = Robolectric.buildActivity(MyWorkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWorkActivity.class)).setup();
        GridView grid = grid();
        // Runs main-looper work due within a second, such as thumbnail loading, before grid
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getChildAt needs the grid to have made the child for this position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(myWork.get()).getNextStartedActivity();
        assertEquals(MyWorkViewActivity.class.getName(), intent.getComponent().getClassName());
        // My Work is paused and stopped as if covered by the viewer, and stays available for
        // restart.
        myWork.pause().stop();
        viewer = Robolectric.buildActivity(MyWorkViewActivity.class, intent).setup().get();
    }

    private int shownColour() {
        return centreColour(viewer.findViewById(R.id.img_full_photo));
    }

    @Test
    public void gridShowsThumbnailsOrNoItemAndSavedPictureOnReturn() throws Exception {
        myWork = Robolectric.buildActivity(MyWorkActivity.class).setup();
        // With the folder still empty, the no-item text shows and the grid is hidden.
        assertEquals(View.VISIBLE, myWork.get().findViewById(R.id.txt_no_item).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());

        myWork.pause().stop();
        // A picture saved while My Work is stopped must appear once it restarts: one item, whose
        // path is the string returned here.
        String saved = AppUtils.saveBitmapToFile(myWork.get(), picture(Color.RED));
        myWork.restart().start().resume();
        assertEquals(View.GONE, myWork.get().findViewById(R.id.txt_no_item).getVisibility());
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(saved, grid().getAdapter().getItem(0));

        // The saved file is removed before writing the three named pictures, so every item has a
        // name that colourOf understands.
        new File(saved).delete();
        writePictures();
        // Pause and resume alone is enough to reload the list.
        myWork.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView grid = grid();
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumb = (ImageView) grid.getChildAt(i);
            Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
            // Each thumbnail's bitmap is narrower than the 600 px source, yet its centre keeps the
            // file's colour.
            assertTrue(bitmap.getWidth() < 600);
            assertEquals(colourOf(grid.getAdapter().getItem(i)), centreColour(thumb));
        }
    }

    @Test
    public void tapOnSecondOpensViewerAtSecond() throws Exception {
        openViewer(1);
        // The pager opens on the item that was tapped.
        assertEquals(1, viewer.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
        assertEquals(colourOf(grid().getAdapter().getItem(1)), shownColour());
    }

    @Test
    public void nextAndPreviousMoveAndArrowsHideAtEnds() throws Exception {
        openViewer(0);
        View next = viewer.findViewById(R.id.img_next);
        View previous = viewer.findViewById(R.id.img_pre);
        // At the first item the previous arrow is hidden; at the last, the next arrow is.
        assertEquals(View.GONE, previous.getVisibility());
        next.performClick();
        assertEquals(colourOf(grid().getAdapter().getItem(1)), shownColour());
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(colourOf(grid().getAdapter().getItem(2)), shownColour());
        assertEquals(View.GONE, next.getVisibility());
        previous.performClick();
        // Two steps back from index 2 reach index 0.
        previous.performClick();
        assertEquals(colourOf(grid().getAdapter().getItem(0)), shownColour());
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void shareSetAsAndWallpaperUseCurrentPicture() throws Exception {
        openViewer(2);
        String path = (String) grid().getAdapter().getItem(2);
        viewer.findViewById(R.id.txt_share).performClick();
        // The chooser's EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertPicture(path, share.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.txt_setas).performClick();
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertPicture(path, setAs.getData());

        viewer.findViewById(R.id.txt_setwall).performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper takes the current picture's colour.
        assertEquals(colourOf(path), wallpaper.getPixel(10, 10));
    }

    /** The content Uri opens the picture's own file. */
    private void assertPicture(String path, Uri uri) throws Exception {
        // Reading through the content resolver shows the Uri leads to the picture's own file.
        Bitmap bitmap = BitmapFactory.decodeStream(viewer.getContentResolver().openInputStream(uri));
        assertEquals(colourOf(path), bitmap.getPixel(10, 10));
    }

    @Test
    public void viewerWithoutPicturesClosesOrShowsNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWorkViewActivity.class);
        // Without a "position" extra the viewer finishes; with one but no pictures in the folder,
        // the pager has no pages.
        assertTrue(Robolectric.buildActivity(MyWorkViewActivity.class, intent).setup().get().isFinishing());
        viewer = Robolectric.buildActivity(MyWorkViewActivity.class, intent.putExtra("position", 0)).setup().get();
        assertEquals(0, viewer.<ViewPager>findViewById(R.id.viewpager).getChildCount());
    }

    @Test
    public void deleteAsksThenYesRemovesAndClosesNoKeeps() throws Exception {
        openViewer(1);
        File file = new File((String) grid().getAdapter().getItem(1));
        viewer.findViewById(R.id.img_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and keeps both the file and the viewer.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.img_delete).performClick();
        assertTrue(file.exists());
        // Yes deletes the current file and closes the viewer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(viewer.isFinishing());
        // On restart My Work lists only the two files that remain.
        myWork.restart().start().resume();
        assertEquals(2, grid().getAdapter().getCount());
    }
}
