/*
 * Builds the pages of a ViewPager about income. Position 0 shows total, today and yesterday
 * figures with a counting animation, and every other position shows a line chart of the stored
 * total-income points. Each setter stores new data and calls notifyDataSetChanged, which arms
 * mChildCount so that getItemPosition answers POSITION_NONE for the pages that follow, and those
 * pages are then rebuilt from the new data. Clicks on the two chart icons reach onClick and are
 * forwarded to the ChartDetailListener given to setChartDetailListener.
 */
package com.pritatra.massagechaircomm.ui.function.adpater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.protocol.ChartDetailData;
import com.pritatra.massagechaircomm.protocol.TotalIncomeData;
import com.pritatra.massagechaircomm.ui.function.MyMarkerView;
import com.pritatra.massagechaircomm.view.RiseNumberText.RiseNumberTextView;

import java.util.ArrayList;
import java.util.List;

public class IncomeNextPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Page count returned by getCount; it is fixed by the constructor and never changed by the
     * data setters.
     */
    private int mCount = 0;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty object so displayTotalIncome can call its getters before any real data
     * has been set.
     */
    private TotalIncomeData mTotalIncomeData;
    /**
     * Points for the chart pages, and the source of their date label; stays null until
     * setmTotalIncomeData(List) receives a non-null list.
     */
    private List<ChartDetailData> mTotalIncomeInfoList;
    /**
     * Points read only by showSingleChartData.
     */
    private List<ChartDetailData> mSingeIncomeInfoList;
    private ChartDetailListener mListener;
    /**
     * Countdown of getItemPosition calls that must still answer POSITION_NONE after a data change.
     */
    private int mChildCount = 0;

    public IncomeNextPagerAdapter(Context mContext, int count) {
        this.mContext = mContext;
        this.mCount = count;
        mInflater = LayoutInflater.from(mContext);
        mTotalIncomeData = new TotalIncomeData();
    }

    /**
     * A null argument is ignored, so the previous data and pages stay as they are.
     */
    public void setmTotalIncomeData(TotalIncomeData info) {
        if (info != null) {
            mTotalIncomeData = info;
            notifyDataSetChanged();
        }
    }

    /**
     * Overload chosen by argument type: a list goes here, while a TotalIncomeData object goes to
     * the setter above.
     */
    public void setmTotalIncomeData(List<ChartDetailData> mInfoList) {
        if (mInfoList != null) {
            mTotalIncomeInfoList = mInfoList;
            notifyDataSetChanged();
        }
    }

    public void setmSingleIncomeData(List<ChartDetailData> mInfoList) {
        if (mInfoList != null) {
            mSingeIncomeInfoList = mInfoList;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * instantiateItem returns the page view itself as the key object, so a plain identity
     * comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The key object is the page view, so it can be removed from the container directly.
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The counter is set before calling super because the ViewPager's refresh pass calls
        // getItemPosition once per live page. With a count of 2, both pages get POSITION_NONE and
        // are re-instantiated with the new data.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Once the countdown reaches zero, the PagerAdapter default applies (POSITION_UNCHANGED),
        // so pages are not rebuilt on unrelated passes.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Only position 0 is the summary page. With a count of 3, positions 1 and 2 would both
        // show the same total-income chart.
        if (position == 0) {
            view = displayTotalIncome();
        } else {
            view = displayChart(1);
        }

        // The view must be attached here because it was inflated with a null parent.
        container.addView(view);
        return view;
    }

    /**
     * Holds references for one inflation only; a new holder is made for each page and none is
     * reused.
     */
    class TotalIncomeViewViewHolder{
        TextView tvData;
        RiseNumberTextView  income_total;
        RiseNumberTextView  income_today;
        RiseNumberTextView  income_yes;
    }
    /**
     * 总收入
     */
    private View displayTotalIncome() {

        View view = mInflater.inflate(R.layout.pager_income_one, null);

        TotalIncomeViewViewHolder mTotalView = new TotalIncomeViewViewHolder();

        mTotalView.tvData = (TextView) view.findViewById(R.id.text_data);
        // The three figure blocks share the ids loading_image and loading_text, so each lookup is
        // scoped to its own block view to find the right pair.
        View mSumView = view.findViewById(R.id.layout_sum);
        ImageView mLoadSumImage = (ImageView) mSumView.findViewById(R.id.loading_image);
        mTotalView.income_total = (RiseNumberTextView) mSumView.findViewById(R.id.loading_text);
        // The data is already in hand, so the loading image is hidden and the number view is shown
        // in its place.
        mLoadSumImage.setVisibility(View.GONE);
        mTotalView.income_total.setVisibility(View.VISIBLE);

        View mTodayView = view.findViewById(R.id.layout_today);
        ImageView mLoadTodayImage = (ImageView) mTodayView.findViewById(R.id.loading_image);
        mTotalView.income_today = (RiseNumberTextView) mTodayView.findViewById(R.id.loading_text);
        mLoadTodayImage.setVisibility(View.GONE);
        mTotalView.income_today.setVisibility(View.VISIBLE);

        View mYesView = view.findViewById(R.id.layout_yes);
        ImageView mLoadYesImage = (ImageView) mYesView.findViewById(R.id.loading_image);
        mTotalView.income_yes = (RiseNumberTextView) mYesView.findViewById(R.id.loading_text);
        mLoadYesImage.setVisibility(View.GONE);
        mTotalView.income_yes.setVisibility(View.VISIBLE);

        // onClick only compares the clicked id with image_show and image_detail.
        mSumView.setOnClickListener(this);
        mTodayView.setOnClickListener(this);
        mYesView.setOnClickListener(this);
        // A null or empty string shows the "----" placeholder. Otherwise the string is passed to
        // withNumber and animated over 1000 ms. The same rule applies to the total and yesterday
        // figures.
        if(mTotalIncomeData.getTodayMoney() != null && !mTotalIncomeData.getTodayMoney().isEmpty() ){
            mTotalView.income_today.withNumber(mTotalIncomeData.getTodayMoney());
            mTotalView.income_today.setDuration(1000);
            mTotalView.income_today.start();
        }else{
            mTotalView.income_today.setText("----");
        }

        if(mTotalIncomeData.getTotalMoney() != null && !mTotalIncomeData.getTotalMoney().isEmpty() ){
            mTotalView.income_total.withNumber(mTotalIncomeData.getTotalMoney());
            mTotalView.income_total.setDuration(1000);
            mTotalView.income_total.start();

        }else{
            mTotalView.income_total.setText("----");

        }

        if(mTotalIncomeData.getYesterdayMoney() != null && !mTotalIncomeData.getYesterdayMoney().isEmpty() ){
            mTotalView.income_yes.withNumber(mTotalIncomeData.getYesterdayMoney());
            mTotalView.income_yes.setDuration(1000);
            mTotalView.income_yes.start();
        }else{
            mTotalView.income_yes.setText("----");

        }

        // When there is no date, the text the layout defines stays in place.
        if(mTotalIncomeData.getDate() != null){
            mTotalView.tvData.setText(mTotalIncomeData.getDate());
        }

        return view;
    }

    class CharViewHolder {
        LineChart mLineChar;
        ImageView imgShow;
        ImageView imgDetail;
        TextView tvData;
    }

    /**
     * 历史记录
     */
    private View displayChart(int pos) {
        View view = mInflater.inflate(R.layout.pager_income_two, null);
        CharViewHolder mView = new CharViewHolder();
        mView.mLineChar = (LineChart) view.findViewById(R.id.chart);
        mView.tvData = (TextView) view.findViewById(R.id.text_data);

        // The label takes the date of the first chart point and falls back to the summary date;
        // when neither exists, the layout text remains.
        if (mTotalIncomeInfoList != null && mTotalIncomeInfoList.size() > 0) {
            mView.tvData.setText(mTotalIncomeInfoList.get(0).getDate());
        }else if(mTotalIncomeData.getDate() != null){
            mView.tvData.setText(mTotalIncomeData.getDate());
        }

        mView.imgDetail = (ImageView) view.findViewById(R.id.image_detail);
        mView.imgDetail.setVisibility(View.VISIBLE);
        mView.imgDetail.setOnClickListener(this);
        mView.imgShow = (ImageView) view.findViewById(R.id.image_show);
        mView.imgShow.setOnClickListener(this);
        // Styling is applied before any data is set; if the list is empty, the chart keeps only
        // this styling and its no-data text.
        initChart(mView.mLineChar);
        // instantiateItem always passes 1 here.
        if (pos == 1) {
            showTotalChartData(mView.mLineChar);
        } else {
            showSingleChartData(mView.mLineChar);
        }
        return view;
    }

    /**
     * 折线图设置
     */
    private void initChart(LineChart mChart) {
        mChart.setStartAtZero(true);
        mChart.setDrawYValues(true);
        mChart.setDrawBorder(true);
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[]{
                BarLineChartBase.BorderPosition.BOTTOM
        });
        mChart.setDescription("曲线图");
        mChart.setNoDataTextDescription("未加载到有效数据~");
        mChart.setUnit("¥");//右下角单位
        mChart.setAlpha(0.8f);
        mChart.setBorderColor(Color.rgb(213, 216, 214));
        mChart.setInvertYAxisEnabled(false);
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(false);
        MyMarkerView mv = new MyMarkerView(mContext, R.layout.custom_marker_view);
        // Shifting the marker left by half its measured width and up by its full height places it
        // centred above the touched point.
        mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight());
        mChart.setMarkerView(mv);
        mChart.setHighlightIndicatorEnabled(false);
        // The font is loaded from the app assets on every call, once per chart page built.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
        mChart.setValueTypeface(tf);

        /**
         * x轴
         */
        XLabels xl = mChart.getXLabels();
        // Labels go under the chart, with a label gap of 1 and a 10-size font that matches the y
        // labels.
        xl.setAdjustXLabels(true);
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setTypeface(tf);
        xl.setTextSize(10);
        xl.setSpaceBetweenLabels(1);
        /**
         * y轴
         */
        YLabels yl = mChart.getYLabels();
        yl.setTypeface(tf);
        yl.setTextSize(10);
        // The y axis is split into 5 labels.
        yl.setLabelCount(5);
    }

    /**
     * 总收入 data
     */
    private void showTotalChartData(LineChart mChart) {
        // Returning early leaves a chart without data, so the no-data description set in initChart
        // is what appears.
        if (mTotalIncomeInfoList == null || mTotalIncomeInfoList.size() == 0) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // The loop index becomes the x index, point_x becomes the label, and point_y is parsed as
        // a float; a non-numeric string makes parseFloat throw NumberFormatException. For points
        // ("1","2.5") and ("2","4"), the labels are ["1","2"] and the entries are (2.5,0) and
        // (4,1).
        for (int i = 0; i < mTotalIncomeInfoList.size(); i++) {
            ChartDetailData info = mTotalIncomeInfoList.get(i);
            xVals.add(info.getPoint_x());
            yVals.add(new Entry(Float.parseFloat(info.getPoint_y()), i));
        }
        chartShow(mChart, xVals, yVals, "时间");
    }

    /**
     * Wraps the entries in one smoothed dataset (cubic intensity 0.2, circles shown, no fill) and
     * sets it on the chart. It then runs a 2000 ms x-axis animation, styles the legend, and calls
     * invalidate so the chart redraws.
     */
    private void chartShow(LineChart mChart, ArrayList<String> xVals, ArrayList<Entry> yVals, String name) {
        LineDataSet set1 = new LineDataSet(yVals, name);
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        set1.setDrawCircles(true);
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setHighLightColor(mContext.getResources().getColor(R.color.white));
        set1.setColor(mContext.getResources().getColor(R.color.red));
        LineData data = new LineData(xVals, set1);

        mChart.setData(data);
        mChart.animateX(2000);

        // Minimum scale factors of 1 on both axes.
        mChart.setScaleMinima(1f, 1f);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);//曲线下发文字前边的召左右，三角，方块等
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
        l.setTypeface(tf);
        l.setTextSize(12f);
        l.setTextColor(mContext.getResources().getColor(R.color.white));
        l.setFormSize(10);

        mChart.invalidate();
    }

    /**
     * 历史 data
     */
    private void showSingleChartData(LineChart mChart) {
        if (mSingeIncomeInfoList == null || mSingeIncomeInfoList.size() == 0) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < mSingeIncomeInfoList.size(); i++) {
            ChartDetailData info = mSingeIncomeInfoList.get(i);
            xVals.add(info.getPoint_x());
            yVals.add(new Entry(Float.parseFloat(info.getPoint_y()), i));
        }
        LineDataSet set1 = new LineDataSet(yVals, "DataSet Line");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        set1.setDrawCircles(true);
        set1.setLineWidth(2f);
        set1.setCircleSize(5f);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(mContext.getResources().getColor(R.color.red));
        LineData data = new LineData(xVals, set1);

        mChart.setData(data);
        mChart.animateX(2000);

        mChart.setScaleMinima(1f, 1f);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);//曲线下发文字前边的召左右，三角，方块等
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
        l.setTypeface(tf);
        l.setTextSize(15f);
        l.setTextColor(Color.rgb(104, 241, 175));
        l.setFormSize(30);

        mChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and both callbacks receive null.
        if (v.getId() == R.id.image_show) {
            mListener.ChartShowListener(null);
        } else if (v.getId() == R.id.image_detail) {
            mListener.DetailListener(null);
        }
    }

    /**
     * The listener is stored as given and replaces any earlier one.
     */
    public void setChartDetailListener(ChartDetailListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks for the chart-page icons: image_show leads to ChartShowListener and image_detail
     * to DetailListener.
     */
    public static interface ChartDetailListener {
        void ChartShowListener(Object object);

        void DetailListener(Object object);
    }
}
