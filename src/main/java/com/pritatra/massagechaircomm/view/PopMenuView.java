/*
 * Wraps a ListView in a focusable PopupWindow that closes on outside touches; clicks go straight
 * to the list, and showAsDropDown sizes the window and rows from the anchor before showing, so
 * rows bound afterwards read the new mRowHeight.
 */
package com.pritatra.massagechaircomm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A list menu that opens just above its anchor (a bottom tab), as wide as the anchor;
 * showAsDropDown's factor is the menu's height in anchor heights, shared by the rows.
 */
public class PopMenuView extends PopupWindow {
    private final Context mContext;
    private final ListView mListView;
    private int mRowHeight;

    public PopMenuView(Context context) {
        super(context);
        mContext = context;
        mListView = new ListView(context);
        setContentView(mListView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    public void addItems(String[] items) {
        // Resource id 0 is never inflated, since getView builds every row itself and ignores
        // convertView.
        mListView.setAdapter(new ArrayAdapter<String>(mContext, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(mContext);
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(15);
                tv.setTextColor(0xff333333);
                tv.setText(getItem(position));
                return tv;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void showAsDropDown(View anchor, float heightFactor) {
        int height = (int) (anchor.getHeight() * heightFactor);
        int count = Math.max(1, mListView.getCount());
        // The rows share the height left after the dividers. An anchor of 100 px, factor 3, four
        // items and 2 px dividers give (300 − 6) / 4 = 73 px, and integer division leaves the last
        // 2 px unused. Count is at least 1, so an empty list does not divide by zero.
        mRowHeight = (height - (count - 1) * mListView.getDividerHeight()) / count;
        setWidth(anchor.getWidth());
        setHeight(height);
        // Drop-down offsets count from the anchor's bottom, so moving up by the anchor height plus
        // the menu height puts the menu's bottom on the anchor's top.
        showAsDropDown(anchor, 0, -anchor.getHeight() - height);
    }
}
