/*
 * Gives the wheel one new centred, single-line TextView for each row from a list it keeps by
 * reference, plus blank rows the wheel uses as padding.
 */
package com.pritatra.massagechaircomm.view.addressScroller.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Wheel adapter over a fixed list of texts, one centred TextView a row. */
public class ArrayWheelAdapter implements WheelViewAdapter {
    private final Context mContext;
    /**
     * Held, not copied, so getItemsCount reads the list's size at each call.
     */
    private final List<String> mItems;

    public ArrayWheelAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // convertView is never reused, and an index outside the list throws from List.get.
        return newRow(mItems.get(index));
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return newRow("");
    }

    // The list never changes, so there is nothing to notify observers of.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    /**
     * Single line keeps long text from wrapping inside the fixed row height that the wheel sets.
     */
    private TextView newRow(String text) {
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(16);
        tv.setTextColor(0xff333333);
        tv.setText(text);
        return tv;
    }
}
