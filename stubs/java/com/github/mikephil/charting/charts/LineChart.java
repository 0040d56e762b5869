// Stand-in for the old MPAndroidChart LineChart (not served), a renderer: draws the data set as a
// plain polyline in its color and line width (y from 0, or from the lowest value, to the highest),
// or the no-data text when it has no data. No axes, labels, legend, marker or touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class LineChart extends BarLineChartBase {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getYVals().isEmpty()) {
            if (noDataTextDescription != null) {
                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(14 * getResources().getDisplayMetrics().density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        float min = startAtZero ? 0 : Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Entry e : entries) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        float range = max > min ? max - min : 1;
        int steps = Math.max(1, data.getXVals().size() - 1);
        float pad = getHeight() * 0.1f;
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = getWidth() * e.getXIndex() / (float) steps;
            float y = getHeight() - pad - (getHeight() - 2 * pad) * (e.getVal() - min) / range;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(data.getDataSet().getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(data.getDataSet().getLineWidth() * getResources().getDisplayMetrics().density);
        canvas.drawPath(path, paint);
    }
}
