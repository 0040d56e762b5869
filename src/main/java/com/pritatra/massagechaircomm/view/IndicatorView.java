/*
 * Dots of radius 3 dp with 8 dp gaps, centred horizontally and vertically; the count sets the
 * measured size, while the index sets only the colours.
 */
package com.pritatra.massagechaircomm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of page dots; the selected one is opaque. */
public class IndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mCount;
    private int mSelected;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    /**
     * The count changes the width, so a layout pass is requested as well as a redraw.
     */
    public void setTotaCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * Only redraws; an index outside 0..count-1 leaves every dot translucent.
     */
    public void setSelectedIndex(int index) {
        mSelected = index;
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Count diameters plus count - 1 gaps: 3 dots at density 2 give 3*12 + 2*16 = 68 px, plus
        // padding; 0 dots give 0.
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at the first dot's centre so the row sits centred in the full view width.
        float x = (getWidth() - (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap)) / 2 + mRadius;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x, getHeight() / 2f, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
