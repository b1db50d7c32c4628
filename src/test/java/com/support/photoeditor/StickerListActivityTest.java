/*
 * Robolectric tests of the sticker picker screen. The screen opens on the ear tab, and each
 * category tab must be the only one selected and fill the grid with that category's asset images.
 * Images are matched by their centre colour: the asset's centre is compared with pixel (48, 48) of
 * the shown bitmap. Tapping a sticker must finish with RESULT_OK and the sticker written to
 * temp.png. Back must cancel.
 */
package com.support.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.applife.funny.photo.editor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerListActivityTest {
    /**
     * TABS and KEYS are parallel arrays: the tab at TABS[i] shows the asset folder KEYS[i]. For
     * example, txt_eye pairs with "eyes" and txt_lips with "lip".
     */
    private static final int[] TABS = {R.id.txt_ear, R.id.txt_eye, R.id.txt_glass, R.id.txt_hair, R.id.txt_head,
            R.id.txt_lips, R.id.txt_mask, R.id.txt_tie, R.id.txt_mouth, R.id.txt_nose, R.id.txt_animal};
    private static final String[] KEYS = {"ear", "eyes", "glass", "hair", "head", "lip", "mask", "tie", "mouth",
            "nose", "animal"};

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity. setup()
     * takes it through create, start and resume before the grid is looked up on the next line.
     */
    private final StickerListActivity activity = Robolectric.buildActivity(StickerListActivity.class).setup().get();
    private final GridView grid = activity.findViewById(R.id.listView);

    /** The centre colour of the image. */
    private int centre(InputStream in) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        // decodeStream gives null for data it cannot decode, so an unreadable file fails here with
        // a NullPointerException.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre colour of the category's sticker at that place in the grid. */
    private int assetCentre(String category, int position) throws Exception {
        // The test relies on the grid showing the assets in the order AssetManager.list returns
        // them, so grid position i maps to element i of that list.
        return centre(activity.getAssets().open(category + "/" + activity.getAssets().list(category)[position]));
    }

    @Test
    public void opensOnEarAndEachTabShowsItsOwnStickers() throws Exception {
        // Pass -1 clicks nothing and checks the screen as it opens. Math.max maps -1 to 0, so that
        // first pass expects the ear tab. Each later pass clicks one tab in turn.
        for (int tab = -1; tab < TABS.length; tab++) {
            if (tab >= 0) {
                activity.findViewById(TABS[tab]).performClick();
            }
            // Idling runs the work posted to the main looper, so the grid holds the new category's
            // children before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            int shown = Math.max(tab, 0);
            for (int t = 0; t < TABS.length; t++) {
                assertEquals(t == shown, activity.findViewById(TABS[t]).isSelected());
            }
            // Only two children are expected after layout, so only grid positions 0 and 1 are
            // compared.
            assertEquals(2, grid.getChildCount());
            for (int i = 0; i < 2; i++) {
                Bitmap image = ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
                // For example, at tab 2 KEYS gives "glass", so grid item 1 must match the second
                // file that list("glass") returns.
                assertEquals(assetCentre(KEYS[shown], i), image.getPixel(48, 48));
            }
        }
    }

    @Test
    public void tapReturnsStickerFileOfCurrentTab() throws Exception {
        activity.findViewById(R.id.txt_glass).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This picks position 1 (id 1), the second sticker of the glass tab.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("image");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.png").getAbsolutePath(), path);
        // Comparing centre colours shows the activity wrote that same glass sticker to temp.png
        // before it finished.
        assertEquals(assetCentre("glass", 1), centre(new FileInputStream(path)));
    }

    @Test
    public void backCancels() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also an Activity's default result, so this holds as long as back
        // never sets RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
