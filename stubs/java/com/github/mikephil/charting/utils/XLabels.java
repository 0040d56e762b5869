// Stand-in for the old MPAndroidChart XLabels (not served): keeps the x-label settings it is
// given; the stand-in chart draws no labels.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class XLabels {
    public enum XLabelPosition { BOTTOM }

    private boolean avoidFirstLastClipping, adjustXLabels;
    private XLabelPosition position;
    private Typeface typeface;
    private float textSize;
    private int spaceBetweenLabels;

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setAdjustXLabels(boolean enabled) {
        adjustXLabels = enabled;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setSpaceBetweenLabels(int spaces) {
        spaceBetweenLabels = spaces;
    }
}
