// Stand-in for the old MPAndroidChart Legend (not served): keeps the legend settings it is given;
// the stand-in chart draws no legend.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class Legend {
    public enum LegendForm { CIRCLE }

    private LegendForm form;
    private Typeface typeface;
    private float textSize, formSize;
    private int textColor;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }
}
