/*
 * Custom view for timed lyrics. loadLyric parses the text into (time, text) lines sorted by time,
 * and setCurrentTimeMillis picks the line to highlight. onDraw then lays out every line relative
 * to that one. Touch handling maps a tap back to a line index with the same line-height arithmetic
 * that drawing uses, so the two must change together. Every setter that alters what is drawn calls
 * invalidate.
 */
package com.dalnolia.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows LRC-timed lyrics ("[mm:ss.xx]text", several tags allowed per line) with the line for the
 * current time highlighted in the middle. Text without any time tag is shown as it is. When
 * playable and touchable, a tap on a line reports that line's time and text.
 */
public class LyricView extends View {
    /**
     * Group 1 is the minutes and group 2 the seconds with an optional fraction: "[01:02.50]" gives
     * 1 min and 2.5 s.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

    /**
     * Sorted by time once loadLyric finishes; currentLine indexes into this list.
     */
    private final List<LyricLine> lines = new ArrayList<LyricLine>();
    /** Shown when there are no timed lines: the default hint, or untimed text. */
    private String hint = "";
    /**
     * Non-null only when the loaded text had no usable time tags; otherwise null, and onDraw falls
     * back to hint.
     */
    private String plainText;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels, converted from dp in setLineSpace.
     */
    private float lineSpace;
    /**
     * Stays -1 before the first timed line is reached, and whenever there are no lines.
     */
    private int currentLine = -1;
    private boolean playable = false;
    private boolean touchable = false;
    private OnPlayerClickListener playerClickListener;

    public interface OnPlayerClickListener {
        void onPlayerClicked(long progress, String content);
    }

    private static class LyricLine {
        final long time;
        final String text;

        LyricLine(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFFBBBBBB);
        textPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(Color.WHITE);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setFakeBoldText(true);
        // Defaults are 16 sp text and 15 dp spacing; both are converted to pixels with the display
        // metrics.
        setTextSize(16f);
        setLineSpace(15f);
    }

    /** Space between lines, in dp. */
    public void setLineSpace(float lineSpace) {
        this.lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpace,
                getResources().getDisplayMetrics());
        invalidate();
    }

    /** Text size, in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        // Both paints share one size, so the highlighted line is as tall as the rest and
        // lineHeight holds for every row.
        textPaint.setTextSize(px);
        currentPaint.setTextSize(px);
        invalidate();
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        this.playerClickListener = listener;
    }

    public void setDefaultHint(String hint) {
        this.hint = hint == null ? "" : hint;
        invalidate();
    }

    /**
     * Parses the lyric text. The text arrives already decoded, so charsetName (the encoding it
     * was stored in) needs no further use here.
     */
    public void loadLyric(String lrcText, String charsetName) {
        lines.clear();
        plainText = null;
        currentLine = -1;
        if (lrcText != null) {
            // Splits on LF or CRLF line ends.
            for (String row : lrcText.split("\\r?\\n")) {
                row = row.trim();
                Matcher matcher = TIME_TAG.matcher(row);
                List<Long> times = new ArrayList<Long>();
                int end = 0;
                // Only tags at the start of the row (one after another) time it.
                while (matcher.find() && matcher.start() == end) {
                    long minutes = Long.parseLong(matcher.group(1));
                    // "2.5" seconds rounds to 2500 ms; with minutes 3 the line time is 3 * 60000 +
                    // 2500 = 182500.
                    long millis = Math.round(Double.parseDouble(matcher.group(2)) * 1000);
                    times.add(minutes * 60000 + millis);
                    end = matcher.end();
                }
                String text = row.substring(end).trim();
                // A row with several leading tags gives one line per tag, all with the same text;
                // a row with no tag adds nothing.
                for (Long time : times) {
                    lines.add(new LyricLine(time, text));
                }
            }
            // Collections.sort is stable, so lines with equal times keep their file order.
            // findLine depends on the times being ascending.
            Collections.sort(lines, new Comparator<LyricLine>() {
                @Override
                public int compare(LyricLine a, LyricLine b) {
                    return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
                }
            });
            // The whole text shows untimed only when no row had a tag; in a file with some timed
            // rows, the untimed rows are dropped.
            if (lines.isEmpty()) {
                plainText = lrcText.trim();
            }
        }
        invalidate();
    }

    public void setCurrentTimeMillis(long millis) {
        int line = findLine(millis);
        // Redraws only when the highlighted index changes, so frequent progress updates within one
        // line trigger no drawing.
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    /** The text of the line for the last time set, or null before the first line. */
    public String getCurrentLine() {
        return currentLine < 0 ? null : lines.get(currentLine).text;
    }

    /** The last line whose time is not after millis, or -1 when none is. */
    private int findLine(long millis) {
        // A linear scan that stops at the first later line, relying on the sort: with times 0,
        // 5000, 9000 and millis 6000 the result is 1.
        int found = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time <= millis) {
                found = i;
            } else {
                break;
            }
        }
        return found;
    }

    private float lineHeight() {
        // Text size plus spacing, in pixels; drawing and tap mapping both step by this amount.
        return textPaint.getTextSize() + lineSpace;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning super's result keeps ordinary View touch handling whenever taps are not mapped
        // to lines.
        if (!playable || !touchable || lines.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The current line sits in the middle; the others are a line height apart.
            int center = Math.max(currentLine, 0);
            int index = center + Math.round((event.getY() - getHeight() / 2f) / lineHeight());
            if (index >= 0 && index < lines.size() && playerClickListener != null) {
                LyricLine line = lines.get(index);
                playerClickListener.onPlayerClicked(line.time, line.text);
            }
        }
        // Consumes every event of the gesture, including DOWN, so the UP is delivered to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Baseline offset that centres a line's text on its y.
        float shift = -(textPaint.descent() + textPaint.ascent()) / 2;
        if (lines.isEmpty()) {
            // Rows are split on line breaks only, and each row is drawn as one centred line.
            String[] rows = (plainText != null ? plainText : hint).split("\\r?\\n");
            // Centred when it fits; a longer text starts at the top.
            float top = Math.max(centerY - (rows.length - 1) * lineHeight() / 2, lineHeight() / 2);
            for (int i = 0; i < rows.length; i++) {
                canvas.drawText(rows[i], x, top + i * lineHeight() + shift, textPaint);
            }
            return;
        }
        int center = Math.max(currentLine, 0);
        for (int i = 0; i < lines.size(); i++) {
            float y = centerY + (i - center) * lineHeight();
            // Lines more than one line height outside the view are skipped.
            if (y < -lineHeight() || y > getHeight() + lineHeight()) {
                continue;
            }
            canvas.drawText(lines.get(i).text, x, y + shift, i == currentLine ? currentPaint : textPaint);
        }
    }
}
