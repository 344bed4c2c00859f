package com.bokecc.tinyvideo.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the lyrics of an LRC file around the line being sung: the current line highlighted in the
 * middle, its neighbours above and below.
 */
public class LrcView extends View {
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = -1;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Reads the lines of an LRC file; returns false when it has none.
     */
    public boolean loadLrc(String path) {
        times.clear();
        lines.clear();
        current = -1;
        if (path != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    parseLine(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        invalidate();
        return hasLrc();
    }

    private void parseLine(String line) {
        Matcher matcher = TIME.matcher(line);
        List<Long> stamps = new ArrayList<>();
        int end = 0;
        while (matcher.find()) {
            long ms = Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000;
            String fraction = matcher.group(3);
            if (fraction != null) {
                ms += Long.parseLong(fraction) * (fraction.length() == 2 ? 10 : fraction.length() == 1 ? 100 : 1);
            }
            stamps.add(ms);
            end = matcher.end();
        }
        String text = line.substring(end).trim();
        for (Long stamp : stamps) {
            int index = 0;
            while (index < times.size() && times.get(index) <= stamp) {
                index++;
            }
            times.add(index, stamp);
            lines.add(index, text);
        }
    }

    public boolean hasLrc() {
        return !lines.isEmpty();
    }

    /**
     * Moves the highlight to the line sung at timeMs.
     */
    public void updateTime(long timeMs) {
        int index = -1;
        while (index + 1 < times.size() && times.get(index + 1) <= timeMs) {
            index++;
        }
        if (index != current) {
            current = index;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines.isEmpty()) {
            return;
        }
        float lineHeight = paint.getTextSize() * 1.6f;
        float centerY = getHeight() / 2f;
        int visible = (int) (getHeight() / lineHeight / 2) + 1;
        int middle = Math.max(current, 0);
        for (int i = middle - visible; i <= middle + visible; i++) {
            if (i < 0 || i >= lines.size()) {
                continue;
            }
            paint.setColor(i == current ? Color.WHITE : 0x99ffffff);
            canvas.drawText(lines.get(i), getWidth() / 2f, centerY + (i - middle) * lineHeight, paint);
        }
    }
}
