/*
 * A horizontal seek bar drawn with two paints, holding an int value clamped to 0..100. setValue is
 * the program's way in and is ignored while the user drags. onTouchEvent turns the touch x into a
 * value, redraws on down and move, and tells the listener only once, on release. The track is
 * inset by the thumb radius so the thumb never spills past the ends.
 */
package com.dalnolia.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar running from 0 to 100. The listener hears only the user's touches, not
 * setValue.
 */
public class Slider extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value = 0;
    /** While the user drags, setValue from the progress ticks does not move the thumb. */
    private boolean dragging = false;
    private SliderValueListener valueListener;

    public interface SliderValueListener {
        void onValueChanged(int value);
    }

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(0xFFE91E63);
    }

    public void setValue(int value) {
        if (!dragging) {
            // Values outside the range are clamped, so -5 becomes 0 and 130 becomes 100.
            this.value = Math.max(0, Math.min(100, value));
            invalidate();
        }
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(SliderValueListener listener) {
        this.valueListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        // Takes whatever width the layout gives, and a 24dp default height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or not yet laid out: the touch is declined, and a zero width would otherwise
        // divide by zero below.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        // Maps x over the full width. On a 200px view, x = 50 gives 50 * 100 / 200 = 25. A finger
        // dragged off either side clamps to 0 or 100.
        int touched = Math.max(0, Math.min(100, (int) (event.getX() * 100 / getWidth())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the user drags.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                value = touched;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                value = touched;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                value = touched;
                invalidate();
                if (valueListener != null) {
                    // The listener hears only the final value on release, not each move.
                    valueListener.onValueChanged(value);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the last dragged value but does not notify the
                // listener.
                dragging = false;
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The thumb radius, 6dp. It is also the track's inset at each end.
        float radius = 6 * density;
        float cy = getHeight() / 2f;
        float left = radius;
        float right = getWidth() - radius;
        // At density 2 on a 200px view: radius 12, track 12..188, and value 50 puts the thumb at
        // 12 + 176 * 0.5 = 100.
        float x = left + (right - left) * value / 100f;
        float half = 1.5f * density;
        canvas.drawRect(left, cy - half, right, cy + half, trackPaint);
        canvas.drawRect(left, cy - half, x, cy + half, progressPaint);
        canvas.drawCircle(x, cy, radius, progressPaint);
    }
}
