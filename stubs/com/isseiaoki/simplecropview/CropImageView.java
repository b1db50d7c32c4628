/*
 * Stand-in for the crop view library, which no registry serves. Shows the image with the crop
 * frame of the current mode (in free mode the frame's edges and corners are dragged); startCrop
 * cuts the frame out on a worker thread, hands the bitmap on, writes it to the Uri's file and
 * reports back on the main thread.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    public enum CropMode {FIT_IMAGE, FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16}

    /** How near (in view pixels) a touch must be to an edge to grab it. */
    private static final float TOUCH_SLOP = 48;
    /** The free frame is never made smaller than this, in image pixels. */
    private static final float MIN_SIZE = 16;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private CropMode mode = CropMode.FIT_IMAGE;
    /** The free frame, in image pixels. */
    private final RectF freeFrame = new RectF();
    /** Which edges of the free frame the current touch drags. */
    private boolean dragLeft, dragTop, dragRight, dragBottom;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetFreeFrame();
        super.setImageBitmap(bm);
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        if (mode == CropMode.FREE) {
            resetFreeFrame();
        }
        invalidate();
    }

    private void resetFreeFrame() {
        if (bitmap != null) {
            freeFrame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * The frame of the current mode in image pixels: the whole image, the free frame, or the
     * largest centred frame of the mode's ratio.
     */
    private Rect frame() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rw, rh;
        switch (mode) {
            case FREE:
                return new Rect(Math.round(freeFrame.left), Math.round(freeFrame.top),
                        Math.round(freeFrame.right), Math.round(freeFrame.bottom));
            case SQUARE: rw = 1; rh = 1; break;
            case RATIO_4_3: rw = 4; rh = 3; break;
            case RATIO_3_4: rw = 3; rh = 4; break;
            case RATIO_16_9: rw = 16; rh = 9; break;
            case RATIO_9_16: rw = 9; rh = 16; break;
            default:
                return new Rect(0, 0, w, h);
        }
        int fw = w;
        int fh = Math.round(w * rh / (float) rw);
        if (fh > h) {
            fh = h;
            fw = Math.round(h * rw / (float) rh);
        }
        int left = (w - fw) / 2;
        int top = (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    /** Shades the image outside the frame and outlines the frame. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF f = new RectF(frame());
        Matrix m = getImageMatrix();
        m.mapRect(image);
        m.mapRect(f);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, f.top, shadePaint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, shadePaint);
        canvas.drawRect(f, framePaint);
        canvas.restore();
    }

    /** In free mode, drags the frame edges (two at once at a corner) near the touch. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the free frame answers touches, and only at its edges, so a drag inside it does
        // nothing and ratio frames stay fixed and centred; the library also moves the frame and
        // resizes ratio frames keeping their ratio.
        if (mode != CropMode.FREE || bitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(p);
        float x = p[0];
        float y = p[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The slop is in view pixels, so it is turned into image pixels.
                float slop = inverse.mapRadius(TOUCH_SLOP);
                boolean inY = y > freeFrame.top - slop && y < freeFrame.bottom + slop;
                boolean inX = x > freeFrame.left - slop && x < freeFrame.right + slop;
                dragLeft = inY && Math.abs(x - freeFrame.left) < slop;
                dragRight = inY && !dragLeft && Math.abs(x - freeFrame.right) < slop;
                dragTop = inX && Math.abs(y - freeFrame.top) < slop;
                dragBottom = inX && !dragTop && Math.abs(y - freeFrame.bottom) < slop;
                return dragLeft || dragRight || dragTop || dragBottom;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragLeft)
                    freeFrame.left = Math.max(0, Math.min(x, freeFrame.right - MIN_SIZE));
                if (dragRight)
                    freeFrame.right = Math.min(bitmap.getWidth(), Math.max(x, freeFrame.left + MIN_SIZE));
                if (dragTop)
                    freeFrame.top = Math.max(0, Math.min(y, freeFrame.bottom - MIN_SIZE));
                if (dragBottom)
                    freeFrame.bottom = Math.min(bitmap.getHeight(), Math.max(y, freeFrame.top + MIN_SIZE));
                invalidate();
                return true;
            }
            default:
                dragLeft = dragRight = dragTop = dragBottom = false;
                return true;
        }
    }

    /**
     * Cuts the frame out of the image and writes it to the file of saveUri (PNG for a ".png" or
     * WebP for a ".webp" name, JPEG otherwise) on a worker thread. The callbacks are called on
     * the main thread: cropCallback with the bitmap, then saveCallback with saveUri; a failure
     * calls onError of the callback whose step failed.
     */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap source = bitmap;
        final Rect r = source == null ? null : frame();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap cropped;
                try {
                    cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cropCallback.onError(e);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cropCallback.onSuccess(cropped);
                    }
                });
                try {
                    String name = saveUri.getPath().toLowerCase();
                    // The format follows the file name, and quality is always 100; the library
                    // takes both from setCompressFormat and setCompressQuality.
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    if (name.endsWith(".png"))
                        format = Bitmap.CompressFormat.PNG;
                    else if (name.endsWith(".webp"))
                        format = Bitmap.CompressFormat.WEBP;
                    // The Uri's path is opened as a plain file, so a content Uri ends in
                    // saveCallback.onError; the library writes through the content resolver.
                    OutputStream out = new FileOutputStream(new File(saveUri.getPath()));
                    try {
                        if (!cropped.compress(format, 100, out))
                            throw new IOException("Could not write " + saveUri);
                    } finally {
                        out.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveCallback.onSuccess(saveUri);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveCallback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
