/*
 * Draws one bitmap fitted into the view and lets the user pan and zoom it on top of that fit.
 * onDraw rebuilds drawMatrix on each frame as the fit followed by userMatrix. onTouchEvent changes
 * userMatrix and also reads drawMatrix to test whether a touch landed on the picture as last
 * drawn. Between events the handler keeps the last finger position and the last two-finger span,
 * so each move applies only the change since the previous event. The lock stops only the moves;
 * touches are still reported and consumed.
 */
package canvas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.support.photoeditor.ViewCallback;

/**
 * Shows the picture fitted and centred in the space its parent gives it. Unlocked, a one-finger
 * drag pans the picture and a two-finger pinch zooms it; locked, it stays put. Every touch that
 * starts on the view is reported to the callback.
 */
public class ImageCanvasView extends View {
    /**
     * Called on every ACTION_DOWN with whether the touch fell inside the drawn picture.
     */
    private final ViewCallback callback;
    /**
     * Filtering smooths the bitmap when the matrix scales it.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private boolean locked;

    /** Pan and zoom, applied after the fit. */
    private final Matrix userMatrix = new Matrix();
    /**
     * Holds the fit followed by the user transform. It is rebuilt in onDraw and reused by the hit
     * test in onTouchEvent, so the test sees the last drawn frame.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * Last point of the dragging finger, so each move translates by the distance since the
     * previous event.
     */
    private float lastX, lastY;
    /**
     * Finger distance at the last two-finger event. Zero means no pinch is under way, so the next
     * two-finger move only records a span.
     */
    private float lastSpan;

    public ImageCanvasView(Context context, ViewCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * userMatrix is left as it is, so an earlier pan and zoom carry over to the new picture.
     */
    public void setBitmap(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Only ACTION_MOVE checks this, so a locked view still reports touches and consumes them.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Takes all the space offered, so the picture can be fitted to the whole frame.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap nothing is drawn, and drawMatrix keeps its last value, which is
        // identity at first.
        if (bitmap == null) {
            return;
        }
        // CENTER keeps the aspect ratio. For example, a 200x100 bitmap in a 400x400 view scales by
        // 2 to 400x200 and shifts down by (400 - 200) / 2 = 100.
        drawMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // postConcat applies the user pan and zoom after the fit, so they work in view pixels.
        drawMatrix.postConcat(userMatrix);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // With no bitmap the rectangle is empty, so contains() is false and the callback
                // hears a miss.
                RectF shown = new RectF(0, 0, bitmap == null ? 0 : bitmap.getWidth(),
                        bitmap == null ? 0 : bitmap.getHeight());
                // Mapped through the last drawMatrix, which gives the picture's bounds on screen.
                drawMatrix.mapRect(shown);
                callback.onStickerSelectionChanged(this, shown.contains(event.getX(), event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            // A second finger starts a pinch; only its starting span is recorded here.
            case MotionEvent.ACTION_POINTER_DOWN: {
                lastSpan = span(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The drag goes on from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                // Zero makes the next two-finger move record a fresh span instead of scaling
                // against a stale one.
                lastSpan = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (locked) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    float newSpan = span(event);
                    // Both spans must be positive, or the ratio would be undefined or zero. For
                    // example, fingers moving from 100 to 150 px apart zoom by 1.5 about their
                    // midpoint.
                    if (lastSpan > 0 && newSpan > 0) {
                        float scale = newSpan / lastSpan;
                        userMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastSpan = newSpan;
                } else {
                    // getX() reads the first pointer, and the translation is in view pixels
                    // because userMatrix is applied last.
                    userMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            }
        }
        // Always returns true, so the view keeps receiving the rest of every gesture.
        return true;
    }

    /** The distance between the first two fingers. */
    private static float span(MotionEvent event) {
        // Math.hypot of the x and y gaps between pointers 0 and 1.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
