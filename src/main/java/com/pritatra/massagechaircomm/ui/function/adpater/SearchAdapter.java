/*
 * List adapter showing one line of text per MerchantInfo, its getShanghuName, in the platform's
 * simple one-line row layout.
 */
package com.pritatra.massagechaircomm.ui.function.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatra.massagechaircomm.protocol.MerchantInfo;

import java.util.List;

/** The merchant names found by the search. */
public class SearchAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<MerchantInfo> mList;

    public SearchAdapter(Context context, List<MerchantInfo> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws. The list must not be null,
     * since getCount reads its size.
     */
    public void refreshData(List<MerchantInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a recycled row already has text1 and
        // only gets new text.
        if (convertView == null) {
            // Passing the parent with false applies its layout params without attaching the row,
            // which the list view does itself.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position).getShanghuName());
        return convertView;
    }
}
