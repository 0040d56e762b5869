/*
 * Puts a string list behind the scrolling wheel widget and reports the current index and its text
 * to one listener. It reports after each change of the current item, after setItems and after the
 * listener is set.
 */
package com.pritatra.massagechaircomm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pritatra.massagechaircomm.view.addressScroller.adapters.ArrayWheelAdapter;
import com.pritatra.massagechaircomm.view.addressScroller.widget.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/** A wheel of texts with offset rows above and below the selected one. */
public class WheelView extends com.pritatra.massagechaircomm.view.addressScroller.widget.WheelView {
    private List<String> mItems = new ArrayList<String>();
    private OnWheelViewListener mListener;

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.pritatra.massagechaircomm.view.addressScroller.widget.WheelView wheel,
                                  int oldValue, int newValue) {
                report();
            }
        });
    }

    public void setOffset(int offset) {
        // Offset rows on each side of the selected one, so offset 2 shows 5 rows.
        setVisibleItems(offset * 2 + 1);
    }

    public void setItems(List<String> items) {
        mItems = items;
        // The base class resets the current item to 0 here without notifying, so the report below
        // names the first item.
        setViewAdapter(new ArrayWheelAdapter(getContext(), items));
        report();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
        report();
    }

    private void report() {
        // Guards an empty list, where the current index 0 has no item.
        if (mListener != null && getCurrentItem() < mItems.size()) {
            mListener.onSelected(getCurrentItem(), mItems.get(getCurrentItem()));
        }
    }
}
