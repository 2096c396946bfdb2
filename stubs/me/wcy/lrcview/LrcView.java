// Replacement for lrcview (me.wcy.lrcview), not served by Maven Central; written from its callers
// (the now-playing screen): loads an .lrc file ("[mm:ss.xx]text" lines), draws the lyrics centred
// on the line playing now, highlighted, and follows the playback time.
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends View {
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private final List<Long> times = new ArrayList<Long>();
    private final List<String> texts = new ArrayList<String>();
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label = "";
    private int currentLine;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        // attrs go only to View: lrcview's own attributes for text size, colours and label are not
        // read, so the size and colours set below stay fixed.
        super(context, attrs);
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(Color.argb(160, 255, 255, 255));
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.WHITE);
        currentPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Reads the lyrics of file; a missing or unreadable file leaves the view empty. */
    public void loadLrc(File file) {
        times.clear();
        texts.clear();
        currentLine = 0;
        if (file != null && file.exists()) {
            List<long[]> order = new ArrayList<long[]>();
            List<String> lines = new ArrayList<String>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    Matcher m = TIME.matcher(line);
                    int end = 0;
                    List<Long> stamps = new ArrayList<Long>();
                    while (m.find() && m.start() == end) {
                        long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                        if (m.group(3) != null) {
                            String frac = (m.group(3) + "00").substring(0, 3);
                            ms += Long.parseLong(frac);
                        }
                        stamps.add(ms);
                        end = m.end();
                    }
                    String text = line.substring(end).trim();
                    for (Long t : stamps) {
                        order.add(new long[]{t, lines.size()});
                        lines.add(text);
                    }
                }
                reader.close();
            } catch (IOException e) {
                order.clear();
            }
            Collections.sort(order, new java.util.Comparator<long[]>() {
                public int compare(long[] a, long[] b) {
                    return Long.compare(a[0], b[0]);
                }
            });
            for (long[] entry : order) {
                times.add(entry[0]);
                texts.add(lines.get((int) entry[1]));
            }
        }
        invalidate();
    }

    public boolean hasLrc() {
        return !times.isEmpty();
    }

    /** Moves the highlight to the line playing at time (ms). */
    public void updateTime(long time) {
        int line = findLine(time);
        if (line != currentLine) {
            currentLine = line;
            postInvalidate();
        }
    }

    /** The user moved the playback position to time (ms). */
    public void onDrag(long time) {
        currentLine = findLine(time);
        postInvalidate();
    }

    private int findLine(long time) {
        int line = 0;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= time) {
                line = i;
            } else {
                break;
            }
        }
        return line;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (!hasLrc()) {
            canvas.drawText(label, cx, cy, currentPaint);
            return;
        }
        float step = normalPaint.getTextSize() * 1.8f;
        for (int i = 0; i < texts.size(); i++) {
            float y = cy + (i - currentLine) * step;
            if (y < -step || y > getHeight() + step) {
                continue;
            }
            // Each lyric is drawn as one unwrapped line, and the highlight jumps to the new line
            // without the scrolling animation lrcview uses, so long lines can run past the view's
            // edges.
            canvas.drawText(texts.get(i), cx, y, i == currentLine ? currentPaint : normalPaint);
        }
    }
}
