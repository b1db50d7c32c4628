/*
 * Robolectric tests for stickers placed over the editor's picture. A grey 200x150 JPEG opens
 * EditorActivity, and stickers arrive as activity results whose "image" extra holds a PNG path.
 * Each result adds a StickerView as the last child of save_frame, and answer records the frame
 * centre in (cx, cy), where a new sticker is drawn. Tests check behaviour by rendering the frame
 * and reading exact pixels, by the order of the frame's children, and by each sticker's inEdit
 * flag and the alpha slider. Taps 30 px diagonally from the centre act on the sticker's corner
 * handles.
 */
package com.support.photoeditor;

import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Bitmap.CompressFormat.PNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.applife.funny.photo.editor.R;
import com.support.material.Slider;
import com.support.photoeditor.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickerTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private EditorActivity editor;
    private FrameLayout frame;
    private Slider slider;
    /**
     * Set by answer after each result; tests that move a sticker shift cy themselves so later
     * points follow it.
     */
    private float cx, cy;

    private String write(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the name's ending; PNG keeps the sticker's colours exact, which
            // the assertEquals pixel checks need.
            bitmap.compress(name.endsWith("png") ? PNG : JPEG, 100, out);
        }
        return file.getPath();
    }

    @Before
    public void openEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("Imagepath", write("photo.jpg", photo));
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        frame = editor.findViewById(R.id.save_frame);
        slider = editor.findViewById(R.id.slider_sticker_alpha);
    }

    /** Clicks the button; returns the screen's intent. */
    private Intent open(int button) {
        editor.findViewById(button).performClick();
        // Returns and consumes the next intent the editor started, for use with answer.
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Feeds back the result; returns the top sticker, centred at (cx, cy). */
    private StickerView answer(Intent started, int resultCode, Intent result) {
        shadowOf(editor).receiveResult(started, resultCode, result);
        // Idling applies the result's posted work and layout, so the frame size and the new child
        // are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        cx = frame.getWidth() / 2f;
        cy = frame.getHeight() / 2f;
        // The sticker just added is the frame's last child.
        return (StickerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Adds a 60x60 PNG, left half red, right half blue. */
    private StickerView add(int button) throws Exception {
        // 3600 pixels fill the 60x60 sticker; column i % 60 below 30 is red, so a point 15 px left
        // of centre reads red.
        int[] colors = new int[3600];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = i % 60 < 30 ? RED : BLUE;
        }
        Bitmap sticker = Bitmap.createBitmap(colors, 60, 60, Bitmap.Config.ARGB_8888);
        String png = write("sticker.png", sticker);
        return answer(open(button), Activity.RESULT_OK, new Intent().putExtra("image", png));
    }

    private int pixel(float x, float y) {
        Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shot));
        // The whole frame is rendered on each call, so the pixel includes the picture and all
        // stickers in their drawing order.
        return shot.getPixel((int) x, (int) y);
    }

    private void touch(int action, float x, float y) {
        // Only one pointer, at (x, y), with meta state 0; idling after each event runs any work
        // the touch posted.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void resultsShowSelectedOverPictureAndSliderFadesThem() throws Exception {
        StickerView sticker = add(R.id.txt_tattoos);
        assertTrue(sticker.inEdit);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(RED, pixel(cx - 15, cy));
        // A slider value of 40 gives alpha 0.4, so the value is read as a percentage.
        slider.setValue(40, false);
        assertEquals(0.4f, sticker.getAlpha(), 0.001f);
        StickerView text = add(R.id.txt_addText);
        // A newly added sticker takes the selection from the one before it.
        assertTrue(text.inEdit);
        assertFalse(sticker.inEdit);
    }

    @Test
    public void duplicateAddsSecondAndDeleteRemovesIt() throws Exception {
        StickerView sticker = add(R.id.txt_tattoos);
        // A tap on the bottom-left corner handle duplicates the selected sticker and selects the
        // copy.
        tap(cx - 30, cy + 30);
        // Three children means the one non-sticker child at index 0 and two stickers, the copy
        // being at index 2.
        assertEquals(3, frame.getChildCount());
        assertTrue(((StickerView) frame.getChildAt(2)).inEdit);
        assertFalse(sticker.inEdit);
        // The top-left handle deletes the selected copy, leaving the original at index 1.
        tap(cx - 30, cy - 30);
        assertEquals(2, frame.getChildCount());
        assertSame(sticker, frame.getChildAt(1));
    }

    @Test
    public void mirrorHandleOnlyOnListStickers() throws Exception {
        add(R.id.txt_tattoos);
        // The top-right handle on a sticker from the sticker list mirrors it, so the left half now
        // reads blue.
        tap(cx + 30, cy - 30);
        assertEquals(BLUE, pixel(cx - 15, cy));
        tap(cx - 30, cy - 30);
        add(R.id.txt_addText);
        // The same tap on a sticker added through addText leaves it unmirrored, still red on the
        // left.
        tap(cx + 30, cy - 30);
        assertEquals(RED, pixel(cx - 15, cy));
    }

    @Test
    public void dragMovesAndCornerHandleScalesAndRotates() throws Exception {
        add(R.id.txt_tattoos);
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        cy += 70;
        // Dragging from the centre moves the sticker 70 px down; cy follows it for later checks.
        touch(MotionEvent.ACTION_MOVE, cx, cy);
        assertEquals(RED, pixel(cx - 15, cy + 25));
        touch(MotionEvent.ACTION_DOWN, cx + 30, cy + 30);
        // Moving the bottom-right handle from (30, 30) to (45, 45) from the centre scales by 1.5,
        // so the half-width grows to 45 and cx - 40 still falls on red.
        touch(MotionEvent.ACTION_MOVE, cx + 45, cy + 45);
        assertEquals(RED, pixel(cx - 40, cy));
        // The handle swings from 45 to 135 degrees in screen coordinates, a quarter turn
        // clockwise, which brings the red left half to the top and the blue right half to the
        // bottom.
        touch(MotionEvent.ACTION_MOVE, cx - 45, cy + 45);
        assertEquals(RED, pixel(cx, cy - 40));
        assertEquals(BLUE, pixel(cx, cy + 40));
    }

    @Test
    public void touchOnPictureDeselectsAndTouchOnStickerSelectsAndRaisesIt() throws Exception {
        StickerView lower = add(R.id.txt_tattoos);
        StickerView upper = add(R.id.txt_tattoos);
        // A touch on the bare picture, away from both stickers, clears the selection and hides the
        // alpha slider.
        tap(5, 5);
        assertFalse(upper.inEdit);
        assertEquals(View.GONE, slider.getVisibility());
        // At a point both stickers cover, the upper one, drawn last, is the one selected.
        tap(cx, cy);
        assertTrue(upper.inEdit);
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // Moving the upper sticker down uncovers the lower one at the old centre; cy is left
        // unchanged on purpose.
        touch(MotionEvent.ACTION_MOVE, cx, cy + 70);
        tap(cx, cy);
        assertTrue(lower.inEdit);
        assertFalse(upper.inEdit);
        // Selecting the lower sticker also raises it to the top index of the frame.
        assertSame(lower, frame.getChildAt(2));
    }

    @Test
    public void pickFromStickerListLandsOnPictureSelected() throws Exception {
        Intent started = open(R.id.txt_tattoos);
        // StickerListActivity is built from the intent the editor started, as the system would
        // start it.
        StickerListActivity list = Robolectric.buildActivity(StickerListActivity.class, started).setup().get();
        GridView grid = list.findViewById(R.id.listView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The list's own result code and intent are handed back to the editor unchanged.
        StickerView sticker = answer(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(sticker.inEdit);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The expected colour comes from the first entry listed in the ear asset folder, the one
        // the first grid item is taken to show.
        Bitmap ear = BitmapFactory.decodeStream(list.getAssets().open("ear/" + list.getAssets().list("ear")[0]));
        assertEquals(ear.getPixel(ear.getWidth() / 2, ear.getHeight() / 2), pixel(cx, cy));
    }
}
