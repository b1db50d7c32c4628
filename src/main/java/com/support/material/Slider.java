/*
 * Keeps a float position from 0 to 1, and getValue derives the int value from minValue and
 * maxValue on demand. Touches and setValue both go through setPosition, which redraws and notifies
 * the listener only on a real change. The track spans the width less the padding and one thumb
 * radius at each end. onDraw and onTouchEvent use that same span, so the thumb sits under the
 * finger.
 */
package com.support.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.applife.funny.photo.editor.R;

/**
 * A horizontal slider. The position runs from 0 to 1; the value is the int between min and max at
 * that position. Layouts set the range and the start with sl_minValue, sl_maxValue and sl_value.
 */
public class Slider extends View {
    /**
     * Receives both positions and both values of a change. Values are rounded, so a small move may
     * leave the two values equal.
     */
    public interface OnPositionChangeListener {
        void onPositionChanged(Slider view, float oldPos, float newPos, int oldValue, int newValue);
    }

    private static final int TRACK_COLOR = 0xFF3F6FB5;
    private static final int FILL_COLOR = 0xFFE3A21A;
    private static final int THUMB_COLOR = 0xFFFFFFFF;

    private int minValue;
    private int maxValue;
    /**
     * Kept within 0 to 1 by toPosition and by the clamp in onTouchEvent.
     */
    private float position;
    private OnPositionChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Slider);
        minValue = a.getInt(R.styleable.Slider_sl_minValue, 0);
        maxValue = a.getInt(R.styleable.Slider_sl_maxValue, 100);
        // sl_value defaults to the minimum, which is the left end.
        int value = a.getInt(R.styleable.Slider_sl_value, minValue);
        a.recycle();
        // Converted only after min and max are read, because toPosition needs the range.
        position = toPosition(value);
    }

    public int getValue() {
        // Rounds to the nearest int. For example, range 0 to 100 at position 0.456 gives 45.6,
        // which rounds to 46.
        return Math.round(minValue + (maxValue - minValue) * position);
    }

    /**
     * Moves the slider to the value (clamped to the range). The move is immediate even when
     * animation is asked for.
     */
    public void setValue(float value, boolean animation) {
        setPosition(toPosition(value));
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    private float toPosition(float value) {
        // An empty range would divide by zero, so position 0 is used instead.
        if (maxValue == minValue) {
            return 0;
        }
        // For example, value 150 in a 0 to 100 range gives 1.5, which clamps to 1, and value -10
        // gives 0.
        return Math.max(0f, Math.min(1f, (value - minValue) / (maxValue - minValue)));
    }

    /**
     * Stores the position and tells the listener when it changed.
     */
    private void setPosition(float newPos) {
        // Exact float comparison: a touch that maps to the same position sends nothing.
        if (newPos == position) {
            return;
        }
        float oldPos = position;
        // Read before position changes, because getValue depends on position.
        int oldValue = getValue();
        position = newPos;
        invalidate();
        if (listener != null) {
            listener.onPositionChanged(this, oldPos, newPos, oldValue, getValue());
        }
    }

    private float thumbRadius() {
        // A quarter of the height, so the thumb's diameter is half the view's height.
        return getHeight() / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Down, move and up each set the position from x, so a tap makes the thumb jump to
                // the finger.
                float left = getPaddingLeft() + thumbRadius();
                float width = getWidth() - getPaddingRight() - thumbRadius() - left;
                // A view too narrow for the thumb leaves the position unchanged.
                if (width > 0) {
                    setPosition(Math.max(0f, Math.min(1f, (event.getX() - left) / width)));
                }
                // Every event is consumed, so the slider keeps the whole gesture.
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float cy = getHeight() / 2f;
        // Thumb centre: with left 20, right 220 and position 0.25, x = 20 + 200 * 0.25 = 70.
        float x = left + (right - left) * position;
        // The line width is half the thumb radius. The fill is drawn over the track from the left
        // end to the thumb.
        paint.setStrokeWidth(r / 2);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(FILL_COLOR);
        canvas.drawLine(left, cy, x, cy, paint);
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(x, cy, r, paint);
    }
}
