/*
 * Draws a round play/pause button without image assets. The only state is the boolean playing.
 * play() and pause() set it and call invalidate, and onDraw picks the icon from it. The size
 * defaults to 48dp but follows exact or bounded layout specs, and every shape is scaled from the
 * circle's radius, so the icon fits any size.
 */
package com.dalnolia.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round play/pause button. play() shows the playing state (a pause icon), pause() the paused
 * state (a play icon).
 */
public class PlayPauseView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused across draws and reset each time, so onDraw creates no new objects.
     */
    private final Path path = new Path();
    private boolean playing = false;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFFE91E63);
        iconPaint.setColor(Color.WHITE);
    }

    public void play() {
        playing = true;
        invalidate();
    }

    public void pause() {
        playing = false;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 48dp default. At density 2 that is 96px, and resolveSize lets an exact or smaller
        // parent limit win over it.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side, so the circle fits a view that is not square.
        float radius = Math.min(cx, cy);
        // The icon's half-height. For a 96px view: radius 48, icon 21.6px, so the icon is about
        // 43px tall.
        float icon = radius * 0.45f;
        // A disabled view draws both the circle and the icon at partial opacity.
        int alpha = isEnabled() ? 255 : 120;
        circlePaint.setAlpha(alpha);
        iconPaint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (playing) {
            float bar = icon * 0.55f;
            // Two bars, each 0.55 times icon wide, with outer edges at 0.8 times icon either side
            // of the center. With icon 21.6 the bars are about 11.9px wide and about 10.8px apart.
            canvas.drawRect(cx - icon * 0.8f, cy - icon, cx - icon * 0.8f + bar, cy + icon, iconPaint);
            canvas.drawRect(cx + icon * 0.8f - bar, cy - icon, cx + icon * 0.8f, cy + icon, iconPaint);
        } else {
            path.reset();
            // A triangle whose back edge sits 0.7 times icon left of center and whose tip sits a
            // full icon to the right.
            path.moveTo(cx - icon * 0.7f, cy - icon);
            path.lineTo(cx + icon, cy);
            path.lineTo(cx - icon * 0.7f, cy + icon);
            path.close();
            canvas.drawPath(path, iconPaint);
        }
    }
}
