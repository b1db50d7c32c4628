/*
 * Robolectric tests of the text screen. They cover the edit dialog, the size, shadow, glow and
 * alpha sliders, colour and gradient picks, fonts and styles, and finishing with the text saved as
 * temp.png or cancelled. Helpers find views in the latest dialog and draw a view to a bitmap so
 * its pixels can be checked. Another helper tells the mono asset font apart by measuring glyph
 * widths. The last test runs the editor and the text screen together: the editor's add-text intent
 * starts TextActivity, and its result is handed back so that the editor's frame gains a
 * StickerView.
 */
package com.support.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.applife.funny.photo.editor.R;
import com.support.material.Slider;
import com.support.photoeditor.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import views.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

    /** Starts the text screen as the editor does: an intent with an empty bundle. */
    private TextActivity start() {
        // The plain Activity only supplies a Context for the intent. After setup, idling the main
        // looper runs work that was posted during creation before any test touches the views.
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), TextActivity.class);
        intent.putExtras(new android.os.Bundle());
        TextActivity a = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static TextView text(Activity a) {
        return (TextView) a.findViewById(R.id.txt_main);
    }

    private static View dialogView(Object match) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A match that is not a String is looked up as a view tag, as pick() does with a colour
        // int. A String is matched by FIND_VIEWS_WITH_TEXT, which looks for text containing it
        // regardless of case. When nothing matches, get(0) throws IndexOutOfBoundsException.
        if (!(match instanceof String)) {
            return root.findViewWithTag(match);
        }
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, (String) match, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        // The search is depth-first and returns the first EditText in the tree, or null when the
        // tree has none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static EditText openEdit(Activity a) {
        a.findViewById(R.id.lin_edit).performClick();
        // The click is expected to open the edit dialog at once, so that dialog is the latest one
        // here.
        return editText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Picks a swatch of the colour dialog opened by the given view. */
    private static void pick(Activity a, int viewId, int color) {
        a.findViewById(viewId).performClick();
        // The swatch is found by its tag, which must equal the colour as an Integer (for example
        // Color.RED). The click must also close the dialog.
        dialogView(color).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private static Bitmap draw(View v) {
        // The view must already be laid out, because createBitmap throws IllegalArgumentException
        // when the width or height is zero.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Monospaced: "iii" is as wide as "WWW" only in the mono asset font. */
    private static boolean mono(TextView t) {
        Paint p = t.getPaint();
        // The half-pixel tolerance allows for rounding; in a proportional font "iii" is far
        // narrower than "WWW".
        return Math.abs(p.measureText("iii") - p.measureText("WWW")) < 0.5f;
    }

    private static void waitFinished(Activity a) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each time so that
        // work posted back from other threads runs. On timeout it returns quietly and leaves the
        // later asserts to fail.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void editDialogOkSetsTextCancelKeepsIt() {
        TextActivity a = start();
        text(a).setText("Old");
        EditText e = openEdit(a);
        // The dialog opens holding the current text.
        assertEquals("Old", e.getText().toString());
        e.setText("New");
        dialogView("CANCEL").performClick();
        // Cancel throws the edit away, so the text is still "Old".
        assertEquals("Old", text(a).getText().toString());
        openEdit(a).setText("New");
        dialogView("OK").performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("New", text(a).getText().toString());
        text(a).setText("");
        // With empty text, the dialog starts with the publish_comment string instead of an empty
        // field.
        assertEquals(a.getString(R.string.publish_comment), openEdit(a).getText().toString());
    }

    @Test
    public void slidersSetSizeShadowGlowAndAlpha() {
        TextActivity a = start();
        assertEquals(18f, text(a).getTextSize(), 0.01f);
        ((Slider) a.findViewById(R.id.slider_text_size)).setValue(45, false);
        // The slider value becomes the text size one to one: 45 on the slider gives getTextSize()
        // 45.
        assertEquals(45f, text(a).getTextSize(), 0.01f);
        a.findViewById(R.id.lin_textEffect).performClick();
        // The effects panel is opened first, and the looper idled, before its shadow and glow
        // sliders are driven.
        shadowOf(Looper.getMainLooper()).idle();
        ((Slider) a.findViewById(R.id.slider_text_shadow)).setValue(5, true);
        ((Slider) a.findViewById(R.id.slider_text_glow)).setValue(8, true);
        // A shadow value of 5 sets both offsets to 5; the glow value of 8 becomes the blur radius.
        assertEquals(5f, text(a).getShadowDx(), 0.01f);
        assertEquals(5f, text(a).getShadowDy(), 0.01f);
        assertEquals(8f, text(a).getShadowRadius(), 0.01f);
        // a touch in the middle of the alpha slider gives half alpha
        Slider alpha = (Slider) a.findViewById(R.id.slider_text_alpha);
        long t = SystemClock.uptimeMillis();
        // A touch at half the slider's width gives value 50, and the text alpha is value / 100: 50
        // / 100 = 0.5, within the 0.02 tolerance.
        alpha.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, alpha.getWidth() / 2f, 5, 0));
        assertEquals(0.5f, text(a).getAlpha(), 0.02f);
        assertEquals(50, alpha.getValue());
    }

    @Test
    public void colourPicksSetTextGradientAndShadow() {
        TextActivity a = start();
        // each swatch starts at the colour the text starts with
        assertEquals(Color.BLACK, ((ColorDrawable) a.findViewById(R.id.frame_color_1).getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) a.findViewById(R.id.frame_color_2).getBackground()).getColor());
        text(a).setText("Hello");
        // the gradient spans the view's height from the text's top, so only large text shows both ends
        ((Slider) a.findViewById(R.id.slider_text_size)).setValue(45, false);
        shadowOf(Looper.getMainLooper()).idle();
        // on plain text the picked shadow colour shows
        ((Slider) a.findViewById(R.id.slider_text_shadow)).setValue(4, true);
        ((Slider) a.findViewById(R.id.slider_text_glow)).setValue(6, true);
        pick(a, R.id.frame_shadow_color, Color.GREEN);
        boolean green = false;
        for (int p : pixels(draw(text(a)))) {
            // A pixel counts as green when it is visible and its green channel beats both red and
            // blue by more than 100; for example, (0, 200, 50) qualifies.
            green |= Color.alpha(p) > 0 && Color.green(p) > Color.red(p) + 100 && Color.green(p) > Color.blue(p) + 100;
        }
        assertTrue(green);
        pick(a, R.id.frame_color_1, Color.RED);
        boolean red = false, blue = false;
        for (int p : pixels(draw(text(a)))) {
            // With the gradient off, every fully opaque pixel must be exactly Color.RED, and at
            // least one must be. Pixels below full alpha, such as anti-aliased edges, are let
            // through.
            assertTrue(Color.alpha(p) < 255 || p == Color.RED);
            red |= p == Color.RED;
        }
        assertTrue(red);
        // Ticking multicolor draws a gradient from colour 1 to colour 2, so opaque pixels leaning
        // red and others leaning blue must both appear.
        a.findViewById(R.id.chk_multicolor).performClick();
        pick(a, R.id.frame_color_2, Color.BLUE);
        red = false;
        for (int p : pixels(draw(text(a)))) {
            red |= Color.alpha(p) == 255 && Color.red(p) > Color.blue(p);
            blue |= Color.alpha(p) == 255 && Color.blue(p) > Color.red(p);
        }
        assertTrue(red && blue);
        // a shadow pick keeps the two colours, the font and its style
        ((HorizontalListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        a.findViewById(R.id.radio_bold).performClick();
        pick(a, R.id.frame_shadow_color, Color.GREEN);
        // A later shadow pick must not reset the shadow colour, the bold style, the mono font or
        // the two-colour gradient checked below.
        assertEquals(Color.GREEN, text(a).getShadowColor());
        assertEquals(Typeface.BOLD, text(a).getTypeface().getStyle());
        assertTrue(mono(text(a)));
        red = blue = false;
        for (int p : pixels(draw(text(a)))) {
            red |= Color.alpha(p) == 255 && Color.red(p) > Color.blue(p);
            blue |= Color.alpha(p) == 255 && Color.blue(p) > Color.red(p);
        }
        assertTrue(red && blue);
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        // A stride equal to the width fills the array row after row, so pixel (x, y) sits at y *
        // width + x.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    @Test
    public void fontPickAndStylesKeepTheFont() {
        TextActivity a = start();
        assertTrue(!mono(text(a)));
        HorizontalListView fonts = (HorizontalListView) a.findViewById(R.id.listView);
        fonts.performItemClick(null, 0, 0);
        assertTrue(mono(text(a)));
        int[] ids = {R.id.radio_bold, R.id.radio_italic, R.id.radio_bold_italic, R.id.radio_normal};
        int[] styles = {Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC, Typeface.NORMAL};
        // Each style radio must set its style and keep the mono font. NORMAL comes last, so going
        // back to regular is checked too.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(styles[i], text(a).getTypeface().getStyle());
            assertTrue(mono(text(a)));
        }
    }

    @Test
    public void doneSavesTempPngBlankToastsCancelCancels() throws Exception {
        TextActivity a = start();
        // Text of spaces only counts as blank: done shows the toast instead of finishing.
        text(a).setText("   ");
        a.findViewById(R.id.img_done).performClick();
        assertEquals("Please enter your text", ShadowToast.getTextOfLatestToast());
        text(a).setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.img_done).performClick();
        // Saving ends asynchronously, so the test polls until the activity finishes.
        waitFinished(a);
        File file = new File(Environment.getExternalStorageDirectory(), "temp.png");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("image"));
        // the PNG holds the text alone: its width follows the text and the view's padding
        assertEquals(text(a).getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertTrue(text(a).getWidth() <= text(a).getPaint().measureText("Hello") + text(a).getTotalPaddingLeft()
                + text(a).getTotalPaddingRight() + 1);

        TextActivity b = start();
        b.findViewById(R.id.img_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
    }

    @Test
    public void textFromEditorLandsOnThePictureAsSticker() throws Exception {
        File jpg = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        // A 40x30 grey JPEG on external storage serves as the editor's photo and is passed in the
        // "Imagepath" extra.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent start = new Intent(Robolectric.setupActivity(Activity.class), EditorActivity.class);
        start.putExtra("Imagepath", jpg.getAbsolutePath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, start).setup().get();
        ViewGroup frame = (ViewGroup) editor.findViewById(R.id.save_frame);
        // The child count is taken first, so the new sticker is expected at index before, appended
        // after the existing children.
        int before = frame.getChildCount();
        editor.findViewById(R.id.txt_addText).performClick();
        // TextActivity is built from the very intent the editor started for a result, so it runs
        // as the editor launched it.
        Intent textIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        TextActivity a = Robolectric.buildActivity(TextActivity.class, textIntent).setup().get();
        text(a).setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.img_done).performClick();
        waitFinished(a);
        // receiveResult matches the intent to the editor's request and calls its onActivityResult
        // with the text screen's result.
        shadowOf(editor).receiveResult(textIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(before + 1, frame.getChildCount());
        assertTrue(frame.getChildAt(before) instanceof StickerView);
    }
}
