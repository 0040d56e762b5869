/*
 * Builds the pages of an income ViewPager. Page 0 shows total, today and yesterday income as
 * animated numbers, and pages 1, 2 and 3 show line charts of income by area, by time and by
 * average. Each setter swaps in new data and calls notifyDataSetChanged, which arms a countdown
 * that getItemPosition uses to make the pager rebuild every page from the current fields. Taps on
 * chart icons and total-income boxes are routed through onClick to a ChartDetailListener, chosen
 * by view id and tag. setChartDetailListener must be called before any tap, since onClick calls
 * mListener directly.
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
import com.pritatra.massagechaircomm.protocol.AreaIncomeInfo;
import com.pritatra.massagechaircomm.protocol.IncomeAverageChartInfo;
import com.pritatra.massagechaircomm.protocol.TimeIncomeInfo;
import com.pritatra.massagechaircomm.protocol.TotalIncomeData;
import com.pritatra.massagechaircomm.ui.function.MyMarkerView;
import com.pritatra.massagechaircomm.view.RiseNumberText.RiseNumberTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class IncomePagerAdapter extends PagerAdapter implements View.OnClickListener {

	private Context mContext;

	private LayoutInflater mInflater;
	/**
	 * Page count fixed at construction; instantiateItem builds the average chart for every
	 * position from 3 upward.
	 */
	private int mCount;
	/**
	 * The data fields start as empty objects rather than null, so pages can be built before any
	 * setter runs; the page builders then fall back to "----" or an empty chart.
	 */
	private TotalIncomeData mTotalIncomeData;
	private List<AreaIncomeInfo> mAreaIncomeInfoList;
	private List<TimeIncomeInfo> mTimeIncomeInfoList;
	private List<IncomeAverageChartInfo> mAvgIncomeInfoList;
	private ChartDetailListener mListener;
	/**
	 * Number of pages still to be reported as changed after the last notifyDataSetChanged;
	 * getItemPosition counts it down.
	 */
	private int mChildCount = 0;

	public IncomePagerAdapter(Context context,int count) {
		mContext = context;
		mCount = count;
		mInflater = LayoutInflater.from(context);

		mTotalIncomeData = new TotalIncomeData();
		mAreaIncomeInfoList = new ArrayList<AreaIncomeInfo>();
		mTimeIncomeInfoList = new ArrayList<TimeIncomeInfo>();
		mAvgIncomeInfoList  = new ArrayList<IncomeAverageChartInfo>();
	}

	

	/**
	 * A null argument is ignored and the previous data kept. Any non-null value replaces the field
	 * and causes every page, not just page 0, to be rebuilt.
	 */
	public void setmTotalIncomeData(TotalIncomeData result) {
		if(result!=null){
			mTotalIncomeData = result;
			notifyDataSetChanged();
		}
	}

	public void setmAreaIncomeData(List<AreaIncomeInfo> infoList) {
		if(infoList != null){
			mAreaIncomeInfoList = infoList;
			notifyDataSetChanged();
		}
	}

	public void setmTimeIncomeData(List<TimeIncomeInfo> mInfoList) {
		if(mInfoList != null){
			mTimeIncomeInfoList = mInfoList;
			notifyDataSetChanged();
		}
		
	}

	public void setmAvgIncomeData(List<IncomeAverageChartInfo> mInfoList) {
		if(   mInfoList!= null){
			mAvgIncomeInfoList = mInfoList;
			notifyDataSetChanged();
		}
		
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view==obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The countdown must be set before super.notifyDataSetChanged, because the pager asks
		// getItemPosition about each live page during that call.
		mChildCount   = getCount();
		super.notifyDataSetChanged();
	}

	// After a data change, report every page as changed once so it gets rebuilt
	@Override
	public int getItemPosition(Object object) {
		int position  = POSITION_NONE;
		// Example with a count of 4: the first four calls return POSITION_NONE and destroy their
		// pages. Later calls fall back to the base result, so pages stay put until the next data
		// change.
		if (mChildCount > 0) {
			mChildCount--;
			position = POSITION_NONE;
        } else {
        	position = super.getItemPosition(object);
        }
		return position;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view;
		// Position picks the builder: 0 totals, 1 area, 2 time, anything else average.
		if (position == 0) {
			view  = displayTotalIncome();
		} else if(position == 1){
			view  = displayAreaChart();
		} else  if(position == 2){ 
			view  = displayTimeChart();
		} else {
			view  = displayAvgChart();
		} 
		// The view itself is returned as the page key, which is what isViewFromObject compares by
		// identity and destroyItem casts back to a View.
		container.addView(view);
		return view;
	}
	
	/**
	 * The average page is inflated without a parent, because instantiateItem adds it to the
	 * container itself. Its date label comes from the first list entry only, and stays as laid out
	 * when the list is empty.
	 */
	private View displayAvgChart() {
		View view = mInflater.inflate(R.layout.pager_income_two, null);
		CharViewHolder mView = new CharViewHolder();

		mView.mLineChar  = (LineChart) view.findViewById(R.id.chart);
		mView.tvData     = (TextView) view.findViewById(R.id.text_data);
		
		if(mAvgIncomeInfoList != null && mAvgIncomeInfoList.size() > 0){
			IncomeAverageChartInfo info = mAvgIncomeInfoList.get(0); 
			mView.tvData.setText(info.getDate()); 
					
		}
		
		mView.imgShow     = (ImageView) view.findViewById(R.id.image_show);
		// Tag 3 on both icons tells onClick this page holds the average chart.
		mView.imgShow.setTag(3);
		mView.imgShow.setOnClickListener(this);
		
		mView.imgDetail   = (ImageView) view.findViewById(R.id.image_detail);
		mView.imgDetail.setTag(3);
		mView.imgDetail.setOnClickListener(this);
		
		initChart(mView.mLineChar);
		showAvgChartData(mView.mLineChar);
		return view;
	}
	

	/**
	 * Same layout as the average page. Tag 2 marks the time chart, and the date label is taken
	 * from the first time entry.
	 */
	private View displayTimeChart() {
		View view = mInflater.inflate(R.layout.pager_income_two, null);
		CharViewHolder mView = new CharViewHolder();
		mView.mLineChar  = (LineChart) view.findViewById(R.id.chart);
		mView.tvData     = (TextView) view.findViewById(R.id.text_data);
		
		if(mTimeIncomeInfoList != null && mTimeIncomeInfoList.size() > 0){
			TimeIncomeInfo info = mTimeIncomeInfoList.get(0);
			mView.tvData.setText(info.getDate());
		}
		mView.imgShow     = (ImageView) view.findViewById(R.id.image_show);
		mView.imgShow.setTag(2);
		mView.imgShow.setOnClickListener(this);
		
		mView.imgDetail   = (ImageView) view.findViewById(R.id.image_detail);
		mView.imgDetail.setTag(2);
		mView.imgDetail.setOnClickListener(this);
		
		
		initChart(mView.mLineChar);
		showTimeChartData(mView.mLineChar);
		return view;
	}

	/**
	 * Tag 1 marks the area chart page. Its date label comes from the first area entry.
	 */
	private View displayAreaChart() {
		View view = mInflater.inflate(R.layout.pager_income_two, null);
		CharViewHolder  mView = new CharViewHolder();
		mView.mLineChar  = (LineChart) view.findViewById(R.id.chart);
		mView.tvData     = (TextView) view.findViewById(R.id.text_data);
		
		if(mAreaIncomeInfoList != null && mAreaIncomeInfoList.size() > 0){
			AreaIncomeInfo info = mAreaIncomeInfoList.get(0);
			mView.tvData.setText(info.getDate());
		}
		mView.imgShow     = (ImageView) view.findViewById(R.id.image_show);
		mView.imgShow.setTag(1);
		mView.imgShow.setOnClickListener(this);
		
		mView.imgDetail   = (ImageView) view.findViewById(R.id.image_detail);
		mView.imgDetail.setTag(1);
		mView.imgDetail.setOnClickListener(this);
		
		
		initChart(mView.mLineChar);
		showAreaChartData(mView.mLineChar);
		
		return view;
	}
	
	public void setDate(String string){
	}
	
	/**
	 * Applies the shared look and touch behaviour to a chart before one of the show*Data methods
	 * gives it data. It turns on dragging, turns off pinch zoom and highlighting, and styles the
	 * axes with the bundled OpenSans font.
	 */
	private void initChart(LineChart mChart){
		  mChart.setStartAtZero(true);
		  mChart.setDrawYValues(true);
		  mChart.setDrawBorder(true);
		  mChart.setBorderPositions(new BarLineChartBase.BorderPosition[]{BarLineChartBase.BorderPosition.BOTTOM});
		   
		  mChart.setDescription("营业额图");					//设置描述
		  mChart.setUnit("¥");									//设置单位
		  mChart.setNoDataTextDescription("未加载到有效数据~");  	//为空
		  mChart.setAlpha(0.8f);								//透明度
		  mChart.setBorderColor(Color.rgb(213, 216, 214));
		  mChart.setInvertYAxisEnabled(false);
		  mChart.setHighlightEnabled(false);
		  mChart.setTouchEnabled(true);
		  mChart.setDragEnabled(true);
		  mChart.setPinchZoom(false);
		//点击显示框
				MyMarkerView mv = new MyMarkerView(mContext, R.layout.custom_marker_view);
				// Shifts the marker left by half its measured width and up by its full measured
				// height, so it sits centred above the touched point.
				mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight());
				mChart.setMarkerView(mv);
				mChart.setHighlightIndicatorEnabled(false);
				Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
				mChart.setValueTypeface(tf);
				XLabels xl = mChart.getXLabels();
				xl.setAdjustXLabels(true);
				xl.setPosition(XLabels.XLabelPosition.BOTTOM);
				xl.setTypeface(tf);
				xl.setTextSize(10f);
				xl.setSpaceBetweenLabels(1);
				YLabels yl = mChart.getYLabels();
				yl.setTypeface(tf);
				yl.setTextSize(8f);
				// Asks for five labels on the value axis.
				yl.setLabelCount(5);
		}
	private void showAvgChartData(LineChart mChart) {
		// An empty list returns before setData, so the chart keeps no data.
		if(mAvgIncomeInfoList == null || mAvgIncomeInfoList.size()==0)
			return;
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		 
		for (int i = 0; i < mAvgIncomeInfoList.size(); i++) {
			IncomeAverageChartInfo info = mAvgIncomeInfoList.get(i);
			xVals.add(info.getPiont_x());
			// The loop index i is the x index, so entry i lines up with label i in xVals. A y
			// string that is not a number makes Float.parseFloat throw and stops the page build.
			yVals.add(new Entry(Float.parseFloat(info.getPiont_y()), i));
		}
		chartShow( mChart, xVals, yVals, "均值" );
	}
	private void showTimeChartData(LineChart mChart) {
		if(mTimeIncomeInfoList == null||mTimeIncomeInfoList.size()==0)
			return ;
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		 
		for (int i = 0; i < mTimeIncomeInfoList.size(); i++) {
			TimeIncomeInfo info = mTimeIncomeInfoList.get(i);
			xVals.add(info.getTime());
			yVals.add(new Entry(Float.parseFloat(info.getMoney()), i));
		} 
		chartShow( mChart, xVals, yVals, "时间" );
	}
	/**
	 * Wraps the points in one smoothed line dataset named by the caller and attaches it with the x
	 * labels. It animates the line in over 2000 ms and styles the legend, then invalidate redraws
	 * the chart with the new data.
	 */
	private void chartShow(LineChart mChart,ArrayList<String> xVals,ArrayList<Entry> yVals,String name){
		LineDataSet set1 = new LineDataSet(yVals, name);
		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.2f);
		set1.setDrawFilled(false);
		set1.setDrawCircles(true);
		set1.setLineWidth(2f);
		set1.setCircleSize(2f);
		set1.setHighLightColor(mContext.getResources().getColor(R.color.white));
		set1.setColor(Color.parseColor("#6495ED"));
		set1.setDrawFilled(false);
		
		 
		LineData data = new LineData(xVals, set1);
		
		mChart.setData(data); 
		mChart.animateX(2000);
		// Minimum scale 1 on both axes, so the chart opens unzoomed.
		mChart.setScaleMinima(1f, 1f);
		Legend l = mChart.getLegend();
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setFormSize(10f);
		// The font is loaded from assets again on each call, once per chart built.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
		l.setTypeface(tf);
		l.setTextSize(10f);
		l.setTextColor(mContext.getResources().getColor(R.color.white));
		mChart.invalidate();
	}
	
	/**
	 * Same steps as the time chart, but each x label is the entry's area name and each y value is
	 * its money string parsed as a float.
	 */
	private void showAreaChartData(LineChart mChart) {
		if(mAreaIncomeInfoList == null||mAreaIncomeInfoList.size()==0)
			return ;
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		 
		for (int i = 0; i < mAreaIncomeInfoList.size(); i++) {
			AreaIncomeInfo info = mAreaIncomeInfoList.get(i);
			xVals.add(info.getArea());
			yVals.add(new Entry(Float.parseFloat(info.getMoney()), i));
		}
		chartShow( mChart, xVals, yVals, "地域" );
	}
	
	/**
	 * Builds page 0. Each of the three boxes hides its loading image and shows its number view,
	 * then either animates its value over 1000 ms or shows "----".
	 */
	private  View displayTotalIncome() {
		View view = mInflater.inflate(R.layout.pager_income_one, null);
		TotalIncomeViewViewHolder mTotalView = new TotalIncomeViewViewHolder();
	
		mTotalView.tvData   = (TextView) view.findViewById(R.id.text_data);
		View mSumView         = view.findViewById(R.id.layout_sum);
		// The three boxes reuse the ids loading_image and loading_text, so each lookup is made
		// inside its own box layout to get the right child.
		ImageView mLoadSumImage =  (ImageView) mSumView.findViewById(R.id.loading_image);   //累计收益
		mTotalView.income_total      = ((RiseNumberTextView) mSumView.findViewById(R.id.loading_text));
		mLoadSumImage.setVisibility(View.GONE);
		mTotalView.income_total.setVisibility(View.VISIBLE);
		
		View mTodayView         = view.findViewById(R.id.layout_today);
		ImageView mLoadTodayImage =  (ImageView) mTodayView.findViewById(R.id.loading_image);   //今日收益
		mTotalView.income_today             = ((RiseNumberTextView) mTodayView.findViewById(R.id.loading_text));
		mLoadTodayImage.setVisibility(View.GONE);
		mTotalView.income_today.setVisibility(View.VISIBLE);
		
		View mYesView         = view.findViewById(R.id.layout_yes);
		ImageView mLoadYesImage =  (ImageView) mYesView.findViewById(R.id.loading_image);   //昨日收益
		mTotalView.income_yes             = ((RiseNumberTextView) mYesView.findViewById(R.id.loading_text));
		mLoadYesImage.setVisibility(View.GONE);
		mTotalView.income_yes.setVisibility(View.VISIBLE);
		// All three boxes share this adapter as their click handler; onClick treats any of them as
		// a request for total-income details.
		mSumView.setOnClickListener(this);
		mTodayView.setOnClickListener(this);
		mYesView.setOnClickListener(this);
		
		// Null and empty strings both count as missing and show "----" instead of starting the
		// animation.
		if( mTotalIncomeData.getTodayMoney() != null&&  !mTotalIncomeData.getTodayMoney().isEmpty()){
			mTotalView.income_today.withNumber(mTotalIncomeData.getTodayMoney());
			mTotalView.income_today.setDuration(1000);
			mTotalView.income_today.start();
		}
		else {
			mTotalView.income_today.setText("----");
		}
		
		if(mTotalIncomeData.getTotalMoney() != null&&  !mTotalIncomeData.getTotalMoney().isEmpty()){
			mTotalView.income_total .withNumber(mTotalIncomeData.getTotalMoney());
			mTotalView.income_total .setDuration(1000);
			mTotalView.income_total.start();
		}
		else 
			mTotalView.income_total.setText("----");
		
		if(mTotalIncomeData.getYesterdayMoney() != null&&  !mTotalIncomeData.getYesterdayMoney().isEmpty()){
			mTotalView.income_yes.withNumber(mTotalIncomeData.getYesterdayMoney());
			mTotalView.income_yes.setDuration(1000);
			mTotalView.income_yes.start();
		}
		else 
			mTotalView.income_yes.setText("----");
		// With no date, the date view keeps its layout text.
		if(mTotalIncomeData.getDate() != null)
			mTotalView.tvData.setText(mTotalIncomeData.getDate());
		
		return view;
	}


	 
	
	/**
	 * Turns a money string into a display string. Null, empty or the literal "null" gives "0".
	 * Values under 10000 come back unchanged, for example "9999". Larger ones are divided by 10000
	 * and shown with two decimals plus 万, so "25000" gives 2.5 and then "2.50万". A non-numeric
	 * string makes Float.valueOf throw.
	 */
	private String dataFormat( String tempObject){
		if(tempObject == null||tempObject.isEmpty()||tempObject.equals("null")){
			tempObject = "0";
		}
		else{
			
			float temp = Float.valueOf( tempObject ) / 10000;
			
			if(temp < 1){
			}else{
				DecimalFormat decimalFormat=new DecimalFormat("0.00");
				String num = decimalFormat.format(temp);
				tempObject = num+"万";//format 返回的是字符串
			}
		}
		return tempObject;
	}
  
	
	@Override
	public void onClick(View v) {
		
		// Both chart icons carry the page tag set in the display methods: 1 area, 2 time, 3
		// average. Any other tag is ignored.
		if (v.getId() == R.id.image_detail) {
			
			Integer pos = (Integer) v.getTag();
			switch (pos) {
			    
				case 1:
					mListener.areaDetailListener(null);
					break;
				case 2:
					mListener.timeDetailListener(null);
					break;
				case 3:
					mListener.avgDetailListener(null);
					break;
				default:
					break;
			}
		} else if (v.getId() == R.id.image_show) {
			Integer pos = (Integer) v.getTag();
			switch (pos) {
			    
				case 1:
					
					mListener.areaChartShowListener(null);
					break;
				case 2:
					
					mListener.timeChartShowListener(null);
					break;
				case 3:
					mListener.avgChartShowListener(null);
					break;
				default:
					break;
			}
		}else if (v.getId() == R.id.layout_sum||v.getId() == R.id.layout_today||v.getId() == R.id.layout_yes) {
			// Every callback is passed null; listeners get no data from the adapter.
			mListener.totalIncomeListener(null);
		}
	}

	/**
	 * Callbacks for chart-detail taps, chart-show taps and total-income taps, one per chart kind
	 * and action.
	 */
	public interface ChartDetailListener {
		public void areaDetailListener(Object data);
		public void timeDetailListener(Object data);
		public void avgDetailListener(Object data);
		public void areaChartShowListener(Object data);
		public void timeChartShowListener(Object data);
		public void avgChartShowListener(Object data);
		public void totalIncomeListener(Object data);
	}
	
	public void setChartDetailListener(ChartDetailListener listener) {
		mListener = listener;
	}

	/**
	 * Holders are filled locally while a page is built and not kept afterwards. Views are not
	 * looked up from them later.
	 */
	class  TotalIncomeViewViewHolder{
		 RiseNumberTextView income_today;
		 RiseNumberTextView income_total;
		 RiseNumberTextView income_yes;
		 TextView tvData;
	}
	
    class CharViewHolder{
    	TextView tvData;
		LineChart mLineChar;
		ImageView imgShow;
		ImageView imgDetail;
	}
	

}
