/*
 * Builds an address picker in code: a bar with cancel and confirm buttons sits above three
 * equal-width wheels for province, city and district. Provinces are loaded once from
 * AreaAdrQueryUtils. Cities depend on the selected province and districts on the selected city.
 * The window listens to all three wheels, so turning one refills only the wheels below it. On
 * confirm it reads the three current selections into an AeraAddressInfo, passes it to the
 * registered ClickedInterface and dismisses.
 */
package com.pritatra.massagechaircomm.ui.commdialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatra.massagechaircomm.data.AreaAdrInfo;
import com.pritatra.massagechaircomm.data.AreaAdrQueryUtils;
import com.pritatra.massagechaircomm.protocol.AeraAddressInfo;
import com.pritatra.massagechaircomm.view.addressScroller.adapters.ArrayWheelAdapter;
import com.pritatra.massagechaircomm.view.addressScroller.widget.OnWheelChangedListener;
import com.pritatra.massagechaircomm.view.addressScroller.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / district wheels over the area table. "确定" reports the choice as an
 * AeraAddressInfo (a city without districts gives an empty district) and closes.
 */
public class CommAddrPopupWindow extends PopupWindow implements OnWheelChangedListener {
    private final Activity mContext;
    private final WheelView mProvinceWheel;
    private final WheelView mCityWheel;
    private final WheelView mDistrictWheel;
    private final List<AreaAdrInfo> mProvinces;
    /**
     * Replaced rather than changed on each refill. An empty list means the wheel has nothing to
     * pick, so picked returns null for it.
     */
    private List<AreaAdrInfo> mCities = new ArrayList<AreaAdrInfo>();
    private List<AreaAdrInfo> mDistricts = new ArrayList<AreaAdrInfo>();
    private ClickedInterface onClicked;

    public CommAddrPopupWindow(Activity context) {
        super(context);
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = newButton("取消", density);
        TextView ok = newButton("确定", density);
        bar.addView(cancel);
        // A zero-width spacer with weight 1 pushes the confirm button to the right end of the bar.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        mProvinceWheel = newWheel(wheels);
        mCityWheel = newWheel(wheels);
        mDistrictWheel = newWheel(wheels);
        root.addView(wheels);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        // Loaded once. Unlike cities and districts, the province list is never refreshed while the
        // window exists.
        mProvinces = AreaAdrQueryUtils.queryList("0", "0");
        mProvinceWheel.setViewAdapter(new ArrayWheelAdapter(context, names(mProvinces)));
        // Must run after the province adapter is set, because it reads the province wheel's
        // current item. The city refill then fills the district wheel in turn.
        fillCities();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AeraAddressInfo info = new AeraAddressInfo();
                AreaAdrInfo province = picked(mProvinces, mProvinceWheel);
                AreaAdrInfo city = picked(mCities, mCityWheel);
                AreaAdrInfo district = picked(mDistricts, mDistrictWheel);
                info.setmCurrentProviceName(province == null ? "" : province.getmName());
                info.setmCurrentCityName(city == null ? "" : city.getmName());
                info.setmCurrentDistrictName(district == null ? "" : district.getmName());
                // The code falls back from district to city, then to empty. For example, a city
                // whose district list is empty reports the city's own code.
                info.setmCurrentZipCode(district != null ? district.getmCode() : city != null ? city.getmCode() : "");
                // setOnClicked must have been called before the user confirms, or this call
                // throws.
                onClicked.onClicked(info);
                dismiss();
            }
        });
    }

    public void setOnClicked(ClickedInterface onClicked) {
        this.onClicked = onClicked;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the province and city wheels cascade. A district change needs no refill, because
        // the district value is read only on confirm.
        if (wheel == mProvinceWheel) {
            fillCities();
        } else if (wheel == mCityWheel) {
            fillDistricts();
        }
    }

    private void fillCities() {
        AreaAdrInfo province = picked(mProvinces, mProvinceWheel);
        // An empty province list gives an empty city list instead of a query.
        mCities = province == null ? new ArrayList<AreaAdrInfo>() : AreaAdrQueryUtils.queryList(province.getmCode(), "0");
        mCityWheel.setViewAdapter(new ArrayWheelAdapter(mContext, names(mCities)));
        // Cascades so the district wheel always matches whichever city is now selected.
        fillDistricts();
    }

    private void fillDistricts() {
        AreaAdrInfo city = picked(mCities, mCityWheel);
        mDistricts = city == null ? new ArrayList<AreaAdrInfo>()
                : AreaAdrQueryUtils.queryList(city.getmFristCode(), city.getmCode());
        mDistrictWheel.setViewAdapter(new ArrayWheelAdapter(mContext, names(mDistricts)));
    }

    private static AreaAdrInfo picked(List<AreaAdrInfo> list, WheelView wheel) {
        // Relies on the wheel's adapter having been built from this same list, so the current item
        // indexes it directly. An empty list gives null instead of an index error.
        return list.isEmpty() ? null : list.get(wheel.getCurrentItem());
    }

    private static List<String> names(List<AreaAdrInfo> list) {
        List<String> names = new ArrayList<String>();
        for (AreaAdrInfo info : list) {
            names.add(info.getmName());
        }
        return names;
    }

    private WheelView newWheel(LinearLayout parent) {
        WheelView wheel = new WheelView(mContext);
        wheel.addChangingListener(this);
        // Zero width with weight 1 makes the three wheels share the row equally.
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private TextView newButton(String text, float density) {
        TextView tv = new TextView(mContext);
        // 12dp converted to pixels. For example, at density 2.0 the padding is 24px top and bottom
        // and 48px left and right.
        int pad = (int) (12 * density);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(0xff3a8ee6);
        tv.setText(text);
        return tv;
    }
}
