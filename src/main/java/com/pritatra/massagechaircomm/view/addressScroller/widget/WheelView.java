/*
 * Builds a picker from a ScrollView whose vertical LinearLayout holds the adapter's rows between
 * mVisibleItems / 2 blank rows at each end, so scrolling down n row heights puts item n in the
 * middle slot. User scrolls map the offset to an index through select, which notifies the changing
 * listeners. After a touch ends, mSnap waits for the fling to stop and settles on that row.
 * Scrolls the code makes itself run with mQuiet set, so they select nothing.
 */
package com.pritatra.massagechaircomm.view.addressScroller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pritatra.massagechaircomm.view.addressScroller.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the adapter's rows in a ScrollView, padded with empty rows so that every row
 * can reach the middle slot, which is the current item. Scrolling or tapping a row changes it.
 */
public class WheelView extends ScrollView {
    private final LinearLayout mBox;
    private final int mItemHeight;
    private final Paint mLinePaint = new Paint();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    /**
     * True while the code scrolls itself, so onScrollChanged does not turn those offsets into a
     * selection.
     */
    private boolean mQuiet;

    /**
     * Polls the scroll offset every 50 ms. Once two readings match, the fling has stopped and the
     * wheel slides to the current row. An mLastY of -1 means there is no reading yet, so the first
     * run always polls again.
     */
    private final Runnable mSnap = new Runnable() {
        private int mLastY = -1;

        @Override
        public void run() {
            if (getScrollY() != mLastY) {
                mLastY = getScrollY();
                postDelayed(this, 50);
            } else {
                mLastY = -1;
                smoothScrollTo(0, mCurrentItem * mItemHeight);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = (int) (40 * density + 0.5f);
        mLinePaint.setColor(0xffcccccc);
        mLinePaint.setStrokeWidth(density);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mBox = new LinearLayout(context);
        mBox.setOrientation(LinearLayout.VERTICAL);
        addView(mBox);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Set directly, not through select, so a new adapter notifies no listener.
        mCurrentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        select(index);
        scrollToCurrent();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void select(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        // Clamped into the list: with 3 items, 7 becomes 2 and -1 becomes 0. With no items the
        // result is 0 and nothing is selected.
        index = Math.max(0, Math.min(index, count - 1));
        // There is no notice when the index stays the same, so scrolling within one row fires
        // nothing.
        if (count == 0 || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private void rebuild() {
        mBox.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // With an odd count, say 5, two blank rows at each end make the largest scroll (count − 1)
        // rows, so every offset rounds to a valid item.
        int pad = mVisibleItems / 2;
        for (int i = 0; i < pad; i++) {
            addRow(mAdapter.getEmptyItem(null, mBox), -1);
        }
        for (int i = 0; i < mAdapter.getItemsCount(); i++) {
            addRow(mAdapter.getItem(i, null, mBox), i);
        }
        for (int i = 0; i < pad; i++) {
            addRow(mAdapter.getEmptyItem(null, mBox), -1);
        }
        scrollToCurrent();
    }

    private void addRow(View row, final int index) {
        mBox.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        if (index >= 0) {
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
        }
    }

    private void scrollToCurrent() {
        // ScrollView clamps scrollTo to its content, so before layout the offset can fall short of
        // the target. The flag keeps that offset from selecting another item, and onLayout scrolls
        // again once the rows have their size.
        mQuiet = true;
        scrollTo(0, mCurrentItem * mItemHeight);
        mQuiet = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exactly mVisibleItems rows whatever the parent asks, so 5 rows of 110 px
        // give 550 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mVisibleItems * mItemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mQuiet = true;
        super.onLayout(changed, l, t, r, b);
        scrollTo(0, mCurrentItem * mItemHeight);
        mQuiet = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!mQuiet) {
            // The nearest row wins. At 110 px a row, offset 160 gives 1.45, so item 1, and offset
            // 170 gives 1.55, so item 2.
            select(Math.round((float) t / mItemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mSnap);
            postDelayed(mSnap, 50);
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas is in content coordinates, hence getScrollY. The middle slot starts
        // mVisibleItems / 2 rows down, which is 220 px for 5 rows of 110 px.
        int top = getScrollY() + mVisibleItems / 2 * mItemHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }
}
