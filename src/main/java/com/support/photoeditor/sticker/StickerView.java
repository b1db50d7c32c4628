/*
 * Holds one bitmap, a matrix that maps it onto the view, and a mirror flag kept outside that
 * matrix. placeBitmap sets the matrix once, when both a bitmap and a view size exist; after that,
 * drags and the scale-rotate handle post changes to it. Drawing and hit tests both read the
 * bitmap's corners through the matrix, so the handles follow every move, rotation and scale. On
 * touch-down the handles are tested before the bitmap body. Taps on delete, mirror and duplicate
 * end there, while the scale handle and a body hit start a mode that later moves follow.
 */
package com.support.photoeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the picture. The view fills its frame and draws its bitmap through a matrix,
 * centred at first. In edit it shows a frame with four handles at the bitmap's corners: delete
 * (top left, red), mirror (top right, purple, only after setFlipView(true)), duplicate (bottom
 * left, blue) and scale-and-rotate (bottom right, green). A drag on the bitmap moves it. A touch
 * that misses the bitmap and the handles is not taken, so it reaches the views below.
 */
public class StickerView extends View {
    /**
     * Public, and also set by setInEdit; assigning the field directly skips the redraw.
     */
    public boolean inEdit;

    /**
     * Reports actions the view can't complete alone: removing, selecting, raising and copying
     * itself.
     */
    public interface OperationListener {
        void onDeleted();

        void onSelected(StickerView sticker);

        void onBringToFront(StickerView sticker);

        void onDuplicated(StickerView sticker);
    }

    /**
     * MODE_NONE holds between gestures. A touch-down picks DRAG or SCALE_ROTATE, and ACTION_UP or
     * ACTION_CANCEL resets it.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_SCALE_ROTATE = 2;

    private Bitmap bitmap;
    /** Maps the bitmap onto the view; the mirror is kept apart so the handles stay in place. */
    private final Matrix matrix = new Matrix();
    /**
     * False until placeBitmap centres the current bitmap; setBitmap clears it so a new bitmap is
     * centred again.
     */
    private boolean placed;
    /**
     * Applied only at draw time, about the bitmap's centre.
     */
    private boolean mirrored;
    /**
     * Controls both the drawing and the hit test of the mirror handle.
     */
    private boolean flipView;
    private OperationListener listener;

    private int mode = MODE_NONE;
    /**
     * Last touch point; drag and scale-rotate measure each move from here.
     */
    private float lastX, lastY;

    /**
     * 12 dp. It is the drawn handle size, the handle hit radius, and the smallest allowed distance
     * from the centre in scaleAndRotate.
     */
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
    }

    /** Whether the mirror handle is shown in edit. */
    public void setFlipView(Boolean flip) {
        flipView = Boolean.TRUE.equals(flip);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Cleared first so placeBitmap centres the new bitmap. If the view has no size yet,
        // onSizeChanged places it later.
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Places the bitmap once a size is known. After placement, later size changes do nothing
        // because placed stays true.
        placeBitmap();
    }

    /** Centres the bitmap once the view has a size, shrunk to half the view if it is larger. */
    private void placeBitmap() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, an 800x400 bitmap in a 600x600 view gets min(300/800, 300/400) = 0.375, so
        // it becomes 300x150 at offset (150, 225). A small bitmap keeps scale 1.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /** The bitmap's corners on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // The order goes clockwise from top left; the frame path and the handle indexes rely on
        // it.
        float[] points = {0, 0, w, 0, w, h, 0, h};
        // Only the matrix is used, so the handles sit at the unmirrored corners. The mirror flips
        // pixels within the same rectangle without moving the corners.
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // A copy, so the mirror never enters matrix and the hit tests stay unmirrored.
        Matrix drawMatrix = new Matrix(matrix);
        if (mirrored) {
            // preScale about the bitmap's own centre flips it within its rectangle before matrix
            // places it.
            drawMatrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        // c holds x, y pairs: c[0..1] top left, c[2..3] top right, c[4..5] bottom right, c[6..7]
        // bottom left.
        float[] c = corners();
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        frame.lineTo(c[2], c[3]);
        frame.lineTo(c[4], c[5]);
        frame.lineTo(c[6], c[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        drawHandle(canvas, c[0], c[1], Color.rgb(229, 57, 53));
        if (flipView) {
            drawHandle(canvas, c[2], c[3], Color.rgb(142, 36, 170));
        }
        drawHandle(canvas, c[4], c[5], Color.rgb(67, 160, 71));
        drawHandle(canvas, c[6], c[7], Color.rgb(30, 136, 229));
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    /** Whether the point lies on the bitmap, its rectangle as placed now. */
    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the test holds for rotated and scaled
        // placements.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Points on the edges count as inside, and the mirror doesn't matter because it keeps the
        // same rectangle.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap no touch is taken, so touches pass to the views below.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Cleared on every down so a stale mode never carries into a new gesture.
                mode = MODE_NONE;
                if (inEdit) {
                    float[] c = corners();
                    // Where handles overlap, the test order decides: delete first, then mirror,
                    // then duplicate, then scale.
                    if (onHandle(x, y, c[0], c[1])) {
                        if (listener != null) {
                            listener.onDeleted();
                        }
                        return true;
                    }
                    // The mirror handle counts only when it is drawn.
                    if (flipView && onHandle(x, y, c[2], c[3])) {
                        mirrored = !mirrored;
                        invalidate();
                        return true;
                    }
                    if (onHandle(x, y, c[6], c[7])) {
                        if (listener != null) {
                            listener.onDuplicated(this);
                        }
                        return true;
                    }
                    if (onHandle(x, y, c[4], c[5])) {
                        // Scaling doesn't return here; it falls through so the start point is
                        // stored.
                        mode = MODE_SCALE_ROTATE;
                    }
                }
                if (mode == MODE_NONE) {
                    // A miss returns false, so this view gets none of the gesture and the touch
                    // reaches the views below.
                    if (!onBitmap(x, y)) {
                        return false;
                    }
                    mode = MODE_DRAG;
                    // Outside edit, a tap on the sticker selects it and raises it, both through
                    // the listener and among its siblings. In edit it only starts a drag.
                    if (!inEdit && listener != null) {
                        listener.onSelected(this);
                        listener.onBringToFront(this);
                        bringToFront();
                    }
                }
                // The starting point for the first move of a drag or scale.
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                }
                // Redraws on every move, even when no mode is active.
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With the mode cleared, later moves change nothing until the next down.
                mode = MODE_NONE;
                return true;
        }
        // Other actions, such as extra fingers going down, are consumed but ignored.
        return true;
    }

    /**
     * Turns and scales the bitmap about its centre, so the corner handle follows the finger from
     * the last point to (x, y). A point nearer the centre than a handle's radius is skipped, so
     * the bitmap never shrinks to nothing.
     */
    private void scaleAndRotate(float x, float y) {
        // Centre of the bitmap in view coordinates, the pivot for both the scale and the rotation.
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        double oldLength = Math.hypot(lastX - center[0], lastY - center[1]);
        double newLength = Math.hypot(x - center[0], y - center[1]);
        // A point too close to the pivot is ignored. lastX and lastY stay as they are, so the next
        // move is compared with the last accepted point.
        if (newLength < handleRadius) {
            return;
        }
        // Moving from 100 to 150 px away from the centre scales by 1.5. The angle is the change in
        // direction from the centre to the finger.
        float scale = (float) (newLength / oldLength);
        float degrees = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                - Math.atan2(lastY - center[1], lastX - center[0]));
        // Scale and rotation share the same pivot, so the centre stays where it is.
        matrix.postScale(scale, scale, center[0], center[1]);
        matrix.postRotate(degrees, center[0], center[1]);
        lastX = x;
        lastY = y;
    }
}
