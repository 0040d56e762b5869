/*
 * Fills a list with one row per AccoutInfo: the name, a level icon, and a selected mark on the
 * account whose shanghuid matches the one AccountKeeper holds for the context. Each getView call
 * inflates a fresh row and binds it through ViewHodler. If a listener is set with setmOnClick
 * before rows are drawn, each row's layout carries its position as a tag. Taps on that layout come
 * back through onClick and reach OnClickListener.OnClick with that position.
 */
package com.pritatra.massagechaircomm.ui.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.data.AccoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号BaseAdapter
 */

public class AccoutBaseAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<AccoutInfo> mAccoutInfoList = new ArrayList<AccoutInfo>();
    private LayoutInflater inflater;
    /**
     * Optional row tap callback; rows drawn while it is null get no click listener.
     */
    private OnClickListener mOnClick;

    public OnClickListener getmOnClick() {
        return mOnClick;
    }

    public void setmOnClick(OnClickListener onClick) {
        this.mOnClick = onClick;
    }

    public AccoutBaseAdapter(Context context, List<AccoutInfo> list) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Replaces the initial empty list with the caller's list itself; getCount, getItem and
        // getView all read this reference.
        this.mAccoutInfoList = list;
    }

    @Override
    public int getCount() {
        return mAccoutInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAccoutInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_accout_item, null);
        ViewHodler holder = new ViewHodler(view);
        AccoutInfo bean = mAccoutInfoList.get(position);
        holder.tvName.setText(bean.getName());
        // Maps the level strings "-1" through "3" to their own icons; any other string gets
        // icon_level4. For example, "2" shows icon_level2 and "7" shows icon_level4.
        switch (bean.getmLevel()) {
            case "-1":
                holder.imgIcon.setImageResource(R.drawable.icon_level00);
                break;
            case "0":
                holder.imgIcon.setImageResource(R.drawable.icon_level0);
                break;
            case "1":
                holder.imgIcon.setImageResource(R.drawable.icon_level1);
                break;
            case "2":
                holder.imgIcon.setImageResource(R.drawable.icon_level2);
                break;
            case "3":
                holder.imgIcon.setImageResource(R.drawable.icon_level3);
                break;
            default:
                holder.imgIcon.setImageResource(R.drawable.icon_level4);
                break;
        }
        if(bean.getShanghuid().equals(AccountKeeper.getShanghuId(mContext))){
            holder.imgStata.setImageResource(R.drawable.icon_selected);
        }else{
            // Resource 0 clears the image, so every account other than the current one shows no
            // mark.
            holder.imgStata.setImageResource(0);
        }
        // Only rows of an adapter with a callback take the tap themselves; the others leave it to
        // the ListView's item click listener.
        holder.mLayout.setTag(position);
        if (mOnClick != null) {
            holder.mLayout.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Acts only for a view with id layout whose tag is an Integer position; getView sets both
        // on each row while mOnClick is set.
        if (view.getId() == R.id.layout) {
            // The tag is the row position set in getView, passed straight to the callback.
            int pos = (Integer) view.getTag();
            mOnClick.OnClick(pos);
        }
    }

    public interface OnClickListener {
        void OnClick(int position);
    }

    public class ViewHodler {
        ImageView imgIcon;
        TextView tvName;
        TextView tvLevel;
        ImageView imgStata;
        RelativeLayout mLayout;

        public ViewHodler(View view) {
            imgIcon = (ImageView) view.findViewById(R.id.image_icon);
            tvName = (TextView) view.findViewById(R.id.text_name);
            tvLevel = (TextView) view.findViewById(R.id.text_level);
            imgStata = (ImageView) view.findViewById(R.id.image_state);
            mLayout = (RelativeLayout) view.findViewById(R.id.layout);
        }
    }

}
