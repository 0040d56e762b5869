/*
 * Chart marker that shows the value of the selected entry in the layout's tvContent text view.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.pritatra.massagechaircomm.R;

/**
 * 图表标记：显示所选点的数值
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // Uses Java's plain float text, so 12.5f shows as 12.5 and 3f as 3.0.
        tvContent.setText(String.valueOf(e.getVal()));
    }
}
