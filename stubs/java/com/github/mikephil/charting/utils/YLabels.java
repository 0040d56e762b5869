// Stand-in for the old MPAndroidChart YLabels (not served): keeps the y-label settings it is
// given; the stand-in chart draws no labels.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class YLabels {
    private Typeface typeface;
    private float textSize;
    private int labelCount;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }
}
