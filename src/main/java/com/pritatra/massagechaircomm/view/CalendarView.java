/*
 * mMonth holds midnight on the 1st of the shown month. Each day's grid cell comes from the weekday
 * of the 1st, and touch handling inverts the same cell formula. The month arrows move mMonth by
 * whole months. The selection is stored as absolute Dates, so it survives month changes and is
 * redrawn on every invalidate.
 */
package com.pritatra.massagechaircomm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One month as a grid of 7 equal rows (the week-day header, then up to 6 weeks from Sunday) and
 * 7 equal columns. A tapped day is selected and reported; with setSelectMore(true) two taps pick
 * a range.
 */
public class CalendarView extends View {
    /**
     * Header labels start on Sunday, matching firstCell's Sunday-based columns.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Calendar mMonth = Calendar.getInstance();
    private final Date mToday;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mSelectMore;
    private Date mStart, mEnd;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clearing the time fields first puts mToday and every dayOf date at midnight, so equals,
        // before and after compare whole days.
        mMonth.set(Calendar.HOUR_OF_DAY, 0);
        mMonth.set(Calendar.MINUTE, 0);
        mMonth.set(Calendar.SECOND, 0);
        mMonth.set(Calendar.MILLISECOND, 0);
        mToday = mMonth.getTime();
        // Moved to the 1st only after mToday is taken; firstCell needs the weekday of the 1st.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp converted to pixels, so the text follows the user's font-size setting.
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        mFillPaint.setColor(0xff3a8ee6);
    }

    public void setSelectMore(boolean selectMore) {
        mSelectMore = selectMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public String getYearAndmonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(mMonth.getTime());
    }

    /**
     * Stepping from the 1st never clamps the day: 1 March minus one month is 1 February. The view
     * is redrawn and the new label returned.
     */
    public String clickLeftMonth() {
        mMonth.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        mMonth.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    /**
     * The column of the 1st: Sunday gives 0 and Saturday 6. A month starting on Wednesday gives 4
     * - 1 = 3.
     */
    private int firstCell() {
        return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * Works on a clone so mMonth stays on the 1st.
     */
    private Date dayOf(int day) {
        Calendar c = (Calendar) mMonth.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 4/5 of the width, so 1000 px wide gives 800 px unless the parent's
        // height spec forces otherwise.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 4 / 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = getHeight() / 7f;
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically on the target y.
        float dy = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        mTextPaint.setColor(0xff999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cw * (i + 0.5f), ch / 2 - dy, mTextPaint);
        }
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // Days fill cells row by row after the leading blanks, and grid row 0 is the header.
            // With the 1st in cell 3, day 20 lands in cell 22: column 1, grid row 4. The furthest
            // case, a 31-day month starting on Saturday, puts day 31 in cell 36, the last row.
            int cell = firstCell() + day - 1;
            float x = cw * (cell % 7 + 0.5f), y = ch * (cell / 7 + 1.5f);
            Date date = dayOf(day);
            // Inclusive range check; with no end yet, only the start day is highlighted.
            boolean selected = mStart != null && !date.before(mStart) && !date.after(mEnd == null ? mStart : mEnd);
            if (selected) {
                canvas.drawCircle(x, y, Math.min(cw, ch) * 0.45f, mFillPaint);
            }
            // A selected day is drawn white even when it is today.
            mTextPaint.setColor(selected ? 0xffffffff : date.equals(mToday) ? 0xff3a8ee6 : 0xff333333);
            canvas.drawText(String.valueOf(day), x, y - dy, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event, including DOWN, keeps the gesture coming until ACTION_UP arrives;
        // only the release selects.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = (int) (event.getX() * 7 / getWidth());
        int row = (int) (event.getY() * 7 / getHeight());
        // The inverse of the drawing formula: with firstCell 3, a tap in grid row 2, column 0
        // gives 7 + 0 - 3 + 1 = 5.
        int day = (row - 1) * 7 + col - firstCell() + 1;
        // Rejects the header row, a tap on the exact right edge (col 7), and blank cells before
        // the 1st or after the last day.
        if (row < 1 || col > 6 || day < 1 || day > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        Date down = dayOf(day);
        // The second tap of a range closes it, swapping the dates so mStart is the earlier one.
        if (mSelectMore && mStart != null && mEnd == null) {
            if (down.before(mStart)) {
                mEnd = mStart;
                mStart = down;
            } else {
                mEnd = down;
            }
        } else {
            // Otherwise a new selection starts. Single mode selects one day, and range mode waits
            // with mEnd null. A third tap in range mode lands here and starts over.
            mStart = down;
            mEnd = mSelectMore ? null : down;
        }
        invalidate();
        // In range mode, after the first tap the listener receives a null end date.
        if (mListener != null) {
            mListener.OnItemClick(mStart, mEnd, down);
        }
        return true;
    }
}
