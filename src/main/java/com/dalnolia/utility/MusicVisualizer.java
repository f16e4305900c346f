/*
 * Decorative equaliser: each onDraw paints four bars of random height and schedules the next frame
 * 150 ms later. The animation is therefore a self-rescheduling draw loop with no timer or thread
 * of its own.
 */
package com.dalnolia.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A few bouncing bars marking the playing song in a list. It redraws itself only while it is
 * drawn, so a hidden or detached view stops animating.
 */
public class MusicVisualizer extends View {
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE91E63);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar gets a quarter of the width, and a quarter of that slot is left empty, split
        // evenly on both sides.
        float slot = getWidth() / (float) BARS;
        float gap = slot * 0.25f;
        for (int i = 0; i < BARS; i++) {
            // nextFloat is in [0, 1), so tops fall between 15% and 90% of the height, and each bar
            // covers 10% to 85% of it.
            float top = getHeight() * (0.15f + 0.75f * random.nextFloat());
            canvas.drawRect(i * slot + gap / 2, top, (i + 1) * slot - gap / 2, getHeight(), paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(150);
        }
    }
}
