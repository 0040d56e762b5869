// Stand-in for the old MPAndroidChart BarLineChartBase (not served), a renderer: a View that keeps
// the data, settings, labels, legend and marker it is given, without touch, zoom or animation.
// saveToPath draws the view into a Bitmap and writes it as a PNG to
// <external storage><pathOnSD>/<title>.png (pathOnSD starts with "/"), true on success.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class BarLineChartBase extends View {
    public enum BorderPosition { BOTTOM }

    protected LineData data;
    protected String description = "", noDataTextDescription, unit = "";
    protected boolean startAtZero, drawYValues, drawBorder, invertYAxis, highlightEnabled,
            touchEnabled, dragEnabled, scaleEnabled, pinchZoom, highlightIndicatorEnabled;
    protected BorderPosition[] borderPositions;
    protected int borderColor;
    protected float scaleMinX = 1f, scaleMinY = 1f;
    protected Typeface valueTypeface;
    protected MarkerView markerView;
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Legend legend = new Legend();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
    }

    public void setBorderPositions(BorderPosition[] positions) {
        borderPositions = positions;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setInvertYAxisEnabled(boolean enabled) {
        invertYAxis = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        highlightIndicatorEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        scaleMinX = scaleX;
        scaleMinY = scaleY;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public Legend getLegend() {
        return legend;
    }

    // No animation here: the chart is drawn whole.
    public void animateX(int durationMillis) {
    }

    public boolean saveToPath(String title, String pathOnSD) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory()
                    + pathOnSD + "/" + title + ".png")) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
