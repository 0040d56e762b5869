/*
 * Shows the income of one owner record that arrives in the intent: a two-page pager holds a
 * summary and chart points, and a list below shows per-device rows. onCreate reads the date range
 * and the OwnerIncomeInfo extra, builds the views, starts the device-list request, and posts the
 * summary and chart requests to the main handler. Each request sends the token and the start and
 * end dates. Its JSON parser fills a shared field (mTotalIncomeData, mOwnerIncomeInfoList or
 * mTotalIncomeInfoList), which is then handed to an adapter. Choosing a new range in
 * DataSelecteActivity sends all three requests again.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.protocol.ChartDetailData;
import com.pritatra.massagechaircomm.protocol.OwnerIncomeInfo;
import com.pritatra.massagechaircomm.protocol.TotalIncomeData;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.function.adpater.IncomeNextPagerAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.OwnerBaseAdpater;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that doubles as the click listener for the detail button, the date picker in
 * the toolbar and the two tab labels.
 */
public class IncomeNextLevelActivity extends BaseActivity implements	View.OnClickListener {
	private ViewPager mViewPager;
	private SwipeRefreshLayout mSwipeRefresh;
	private IncomeNextPagerAdapter mPagerAdapter;
	private ListView mListView;
	private OwnerBaseAdpater mBaseAdpater;
	/**
	 * Tab indicator images; changeTab shows the one whose index matches the pager page and hides
	 * the other.
	 */
	private ImageView[] imgTab = new ImageView[2];
	/**
	 * Pager page last selected; the refresh listener uses it to choose which single request to
	 * repeat.
	 */
	private int mCurTab = 0;
	private TotalIncomeData mTotalIncomeData;
	private Handler mHandler = new Handler();
	/**
	 * Dates are yyyy-MM-dd strings and are compared as plain strings with the preset ranges built
	 * by the get*Data helpers.
	 */
	private String mStartTime = "";
	private String mEndTime = "";
	private List<OwnerIncomeInfo> mOwnerIncomeInfoList;
	private OwnerIncomeInfo mOwnerIncomeInfo;
	/**
	 * Shared by the summary and chart callbacks: with a preset of 1 the first completion stops the
	 * spinner, otherwise two completions are needed.
	 */
	private int mLoadingIndex=0;//每加载一次,数加1,超过1则关闭SwipeRefresh
	private String mScrID = "";
	/**
	 * Non-null only while a device-list request is loading; progressDismiss nulls it so the next
	 * request builds a fresh dialog.
	 */
	private Dialog mProgressDialog;
	/**
	 * One list instance is cleared and refilled by dataChartJsonParser, and that same instance
	 * goes to the pager adapter and to ChartShowActivity.
	 */
	private List<ChartDetailData> mTotalIncomeInfoList;
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_detail) {
			Intent intent = new Intent(this, DeviceUseDetailActivity.class);
			// The detail screen gets the owner record and the current range, so it shows the same
			// period as this screen.
			intent.putExtra("incomeInfo", mOwnerIncomeInfo);
			intent.putExtra("starttime", mStartTime);
			intent.putExtra("endtime", mEndTime);
			startActivity(intent);
		}else if(v.getId()==R.id.Toolbar_daily){
			Intent intent = new Intent(this, DataSelecteActivity.class);
			// Request code 0 is not checked on return; any RESULT_OK reply replaces the range.
			startActivityForResult(intent, 0);
		}else if (v.getId() == R.id.Text_bar_total) {
			mViewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.Text_bar_income) {
			mViewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A cancelled picker leaves the current range and data as they are; on RESULT_OK the reply
		// intent must carry start_time and end_time.
		if(RESULT_OK==resultCode){
			String startTime = data.getStringExtra("start_time");
			String endTime = data.getStringExtra("end_time");
			mStartTime = startTime;
			mEndTime = endTime;
			obtainSubProfitListData(mStartTime, mEndTime);
			// Unlike onCreate, the summary is fetched here whatever the srcid was, and
			// mLoadingIndex is not preset, so the spinner waits for two completions.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					obtainTotalIncome(mStartTime, mEndTime,
							mOwnerIncomeInfo.getId());
					obtainChartIncome(mStartTime,mEndTime);
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initViews, because initViews reads the dates and the owner
		// record. initViews must run before any request, because the callbacks use mSwipeRefresh
		// and both adapters.
		setContentView(R.layout.activity_income_next);
		initData();
		initViews();
		obtainSubProfitListData(mStartTime, mEndTime);
		// The handler was created on the main thread, so this runnable runs there after onCreate
		// has returned and the views exist.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The summary is fetched only when the caller's srcid ends with "MainFragement";
				// otherwise the pager keeps the figures copied from the intent record in
				// initViews.
				if(mScrID!=null&&mScrID.endsWith("MainFragement")){
					obtainTotalIncome(mStartTime, mEndTime,
							mOwnerIncomeInfo.getId());
				}
				
				// Preset so the chart callback alone takes the counter past 1. If the summary was
				// also requested, whichever callback finishes first stops the spinner.
				mLoadingIndex=1;
				obtainChartIncome(mStartTime,mEndTime);
			}
		});

	}
	
	/**
	 * SwipeRefresh加载结束是判断方法
	 */
	private void swipeRefrshHanler(){
		// Trace: from 1, a completion makes it 2, so the spinner stops and the counter goes back
		// to 0. From 0, the first completion makes it 1 and leaves the spinner on.
		mLoadingIndex++;
		if(mLoadingIndex>1){
			mSwipeRefresh.setRefreshing(false);
			mLoadingIndex=0;
		}
	}
	private void obtainTotalIncome(String starTime,String endTime,String shanghuid){
		AjaxParams params;
		params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(this));
		params.put("starttime", starTime);
		params.put("endtime", endTime);
		// The merchant id is optional; null or empty omits the parameter.
		if (shanghuid != null && !shanghuid.isEmpty()) {
			params.put("shanghuid", shanghuid);
		}
		FinalHttp fh = new FinalHttp();
		// Timeout in milliseconds (60 s).
		fh.configTimeout(60000);
		fh.post("https://chair-server.example/chair/totalIncome.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if(!mSwipeRefresh.isRefreshing()){
					mSwipeRefresh.setRefreshing(true);
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				// The counter advances before parsing, so a malformed reply still counts toward
				// stopping the spinner.
				swipeRefrshHanler();
				try {
					dataIncomeTotalJsonParser(json);
					// The adapter is given the same object, which the parser has updated in place.
					mPagerAdapter.setmTotalIncomeData(mTotalIncomeData);
				} catch (JSONException e) {
					Toast.makeText(IncomeNextLevelActivity.this,
						R.string.load_error_and_retry, Toast.LENGTH_SHORT)
						.show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				swipeRefrshHanler();
				Toast.makeText(IncomeNextLevelActivity.this,
					R.string.load_error_and_retry, Toast.LENGTH_SHORT)
					.show();
			}
		});
	}
	
	/*自动截取最高精度为万的数据
	 * */
	private String dataFormat(String money){
		// null, empty or the text "null" becomes "0". Otherwise the value is divided by 10000. For
		// example "123456" gives 12.3456, which becomes "12.35万", while "5000" gives 0.5, below 1,
		// so "5000" is returned unchanged.
		if(money==null||money.isEmpty()||money.equals("null")){
			money = ""+0;
		}else{
			float temp = Float.valueOf(money)/10000;
			if(!(temp<1)){
				DecimalFormat decimalFormat=new DecimalFormat("0.00");
				money = decimalFormat.format(temp)+"万";
			}
		}
		return money;
	
	}
	
	/**
	 * 解析雇主经营统计
	 * @param jsonStr
	 * @throws JSONException
	 */
	private void dataIncomeTotalJsonParser(String jsonStr)
			throws JSONException {
		// Code "10000" means success. Any other code passes code and msg to loadMsgToast and
		// leaves mTotalIncomeData untouched.
		String code, msg = "";
		if (jsonStr != null) {
			JSONObject result = new JSONObject(jsonStr);
			code = result.getString("code");
			if (code.equals("10000")) {
				JSONObject tempObject = result.getJSONObject("data");
				mTotalIncomeData.setId(tempObject.getString("shanghuid"));
				mTotalIncomeData.setTotalMoney(dataFormat(tempObject.getString("totalIncome")));
				mTotalIncomeData.setYesterdayMoney(dataFormat(tempObject
						.getString("yesterdayIcome")));
				mTotalIncomeData.setTodayMoney(dataFormat(tempObject
						.getString("todayIcome")));
				String dataStr;
				// The label checks the presets in order: 30 days, then one week (both need end =
				// tomorrow), then a start of today. After that comes start alone when there is no
				// end, and otherwise "start/end". For a range starting today, the yesterday and
				// today fields are blanked because they would repeat the total.
				if(getPrevMonthData("yyyy-MM-dd").equals(mStartTime)&&getNextDayData("yyyy-MM-dd").equals(mEndTime)){
					dataStr = "近30天";
				}else if(getPrevWeekData("yyyy-MM-dd").equals(mStartTime)&&getNextDayData("yyyy-MM-dd").equals(mEndTime)){
					dataStr = "近一周";
				}else if(getCurTime("yyyy-MM-dd").equals(mStartTime)) {
					dataStr = "今天";
					mTotalIncomeData.setYesterdayMoney("");
					mTotalIncomeData.setTodayMoney("");
				} else if(mEndTime==null||mEndTime.isEmpty())dataStr = mStartTime;
				else { 
					dataStr = mStartTime+"/"+mEndTime;
				}
				mTotalIncomeData.setDate(dataStr);
			} else {
				msg = result.getString("msg");
				loadMsgToast(code, msg);
			}
		}
	
	}

	
	
	private void initData() {
		mScrID = getIntent().getStringExtra("srcid");
		if(mScrID!=null&&mScrID.endsWith("MainFragement")){
			mEndTime = getNextDayData("yyyy-MM-dd");
			mStartTime = getPrevWeekData("yyyy-MM-dd");
		}else {
			mStartTime = getIntent().getStringExtra("starttime");
			mEndTime = getIntent().getStringExtra("endtime");
		}
		mStartTime = getIntent().getStringExtra("starttime");
        mEndTime = getIntent().getStringExtra("endtime");
		// A missing start defaults to the week preset. A missing end becomes tomorrow, unless the
		// start is today; then the end stays empty and the requests send it that way.
		if(mStartTime==null||mStartTime.isEmpty())mStartTime = getPrevWeekData("yyyy-MM-dd");
		if((mEndTime==null||mEndTime.isEmpty())&&!mStartTime.equals(getCurTime("yyyy-MM-dd")))mEndTime = getNextDayData("yyyy-MM-dd");
		// Required: initViews and every request call methods on this record without a null check.
		mOwnerIncomeInfo = (OwnerIncomeInfo) getIntent().getSerializableExtra("incomeInfo");
		// Both lists are created once here, so the parsers can clear and refill them instead of
		// replacing them.
		mTotalIncomeInfoList = new ArrayList<ChartDetailData>();
		mOwnerIncomeInfoList = new ArrayList<OwnerIncomeInfo>();
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.findViewById(R.id.Toolbar_daily).setOnClickListener(this);
		((TextView) toolbar.findViewById(R.id.Toolbar_title))
				.setText(R.string.home_income);
		toolbar.findViewById(R.id.Toolbar_daily).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.Image_Banner);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		// Two pages: page 0 is the summary and page 1 the chart.
		mPagerAdapter = new IncomeNextPagerAdapter(this, 2);
		mViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setChartDetailListener(mChartDetailListener);

		mListView = (ListView) findViewById(R.id.ListView);
		mBaseAdpater = new OwnerBaseAdpater(IncomeNextLevelActivity.this,false);
		mListView.setAdapter(mBaseAdpater);
		
		findViewById(R.id.Text_bar_income).setOnClickListener(this);
		findViewById(R.id.Text_bar_total).setOnClickListener(this);
		imgTab[0] = (ImageView) findViewById(R.id.image_bar_income);
		imgTab[1] = (ImageView) findViewById(R.id.image_bar_total);

		// Matches the pager's initial page so mCurTab and the indicator agree before any swipe.
		changeTab(0);
		// Seeded from the intent record, so the summary page shows figures before any network
		// reply arrives.
		mTotalIncomeData = new TotalIncomeData();
		String dataStr;
		// Same label rules as dataIncomeTotalJsonParser, so the label here matches the one a later
		// reply sets.
		if(getPrevMonthData("yyyy-MM-dd").equals(mStartTime)&&getNextDayData("yyyy-MM-dd").equals(mEndTime)){
			dataStr = "近30天";
		}else if(getPrevWeekData("yyyy-MM-dd").equals(mStartTime)&&getNextDayData("yyyy-MM-dd").equals(mEndTime)){
			dataStr = "近一周";
		}else if(getCurTime("yyyy-MM-dd").equals(mStartTime)) dataStr = "今天";
		else if(mEndTime==null||mEndTime.isEmpty())dataStr = mStartTime;
		else { 
			dataStr = mStartTime+"/"+mEndTime;
		}
		mTotalIncomeData.setDate(dataStr);
		mTotalIncomeData.setTodayMoney(mOwnerIncomeInfo.getTodayMoney());
		mTotalIncomeData.setTotalMoney(mOwnerIncomeInfo.getTotalMoney());
		mTotalIncomeData.setYesterdayMoney(mOwnerIncomeInfo.getYesterdayMoney());
		mTotalIncomeData.setId(mOwnerIncomeInfo.getId());
		mPagerAdapter.setmTotalIncomeData(mTotalIncomeData);
		findViewById(R.id.btn_detail).setOnClickListener(this);

		mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.main_RefreshLayout);
		mSwipeRefresh.setColorSchemeResources(
				android.R.color.holo_blue_bright, R.color.gray,
				android.R.color.holo_blue_dark);
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only one request is repeated here, so the preset of 1 lets its single completion
				// (1 to 2) stop the spinner.
				mLoadingIndex=1;
				if (mCurTab == 0) {
					obtainTotalIncome(mStartTime, mEndTime, mOwnerIncomeInfo.getId());
				} else {
					obtainChartIncome(mStartTime,mEndTime);
				}
			}
		});

	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			changeTab(index);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	/**
	 * index must be 0 or 1; the pager has exactly two pages, so onPageSelected stays in range.
	 */
	private void changeTab(int index) {
		mCurTab = index;
		for (int i = 0; i < 2; i++)
			imgTab[i].setVisibility(View.INVISIBLE);
		imgTab[index].setVisibility(View.VISIBLE);
	}
	
	private void progressDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	/**
	 * Loads the per-device rows for this owner; the owner id is sent as fourid along with the same
	 * token and range.
	 */
	private void obtainSubProfitListData(String starTime,String endTime){
		AjaxParams params = new AjaxParams();
		params.put("fourid", mOwnerIncomeInfo.getId());
		params.put("token", AccountKeeper.getToken(this));
		params.put("starttime", starTime);
		params.put("endtime", endTime);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://chair-server.example/chair/sub4Income.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is built only if none is pending, so overlapping requests share one
				// dialog.
				if (mProgressDialog == null) {
					mProgressDialog = UiUtils.buildProgressDialog(IncomeNextLevelActivity.this, null,
							getString(R.string.loading_data));
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				// Dismissed before parsing, so a parse failure does not leave the dialog open.
				progressDismiss();
				try {
					dataSubProfitJsonParser(json);
					mBaseAdpater.setData(mOwnerIncomeInfoList);
				} catch (JSONException e) {
					Toast.makeText(IncomeNextLevelActivity.this,
						R.string.load_error_and_retry, Toast.LENGTH_SHORT)
						.show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDismiss();
				Toast.makeText(IncomeNextLevelActivity.this,
					R.string.load_error_and_retry, Toast.LENGTH_SHORT)
					.show();
			}
		});

	}
	private void dataSubProfitJsonParser(String jsonStr)
			throws JSONException {
		String code, msg = "";
		if (jsonStr != null) {
			// Cleared before parsing. A non-success code leaves the list empty and the adapter
			// then receives an empty list; a parse exception skips setData, so the adapter keeps
			// its old rows.
			mOwnerIncomeInfoList.clear();
			JSONObject result = new JSONObject(jsonStr);
			code = result.getString("code");
			if (code.equals("10000")) {
				JSONArray tempObject = result.getJSONArray("data");
				for(int i=0;i<tempObject.length();i++){
					JSONObject object = tempObject.getJSONObject(i);
					OwnerIncomeInfo info = new OwnerIncomeInfo();
					info.setTodayMoney(object.getString("today"));
					info.setTotalMoney(object.getString("total"));
					info.setYesterdayMoney(object.getString("yes"));
					info.setName(object.getString("macaddr"));
					info.setId(object.getString("macid"));
					// As in the summary, per-device today and yesterday amounts are blanked when
					// the range starts today.
					if(getCurTime("yyyy-MM-dd").equals(mStartTime)) {
						info.setYesterdayMoney("");
						info.setTodayMoney("");
					}
					mOwnerIncomeInfoList.add(info);
				}
			} else {
				msg = result.getString("msg");
				loadMsgToast(code, msg);
			}
		}
	
	}
	/**
	 * 获得经营统计数据
	 */
	private void obtainChartIncome(String starTime,String endTime) {
		AjaxParams params;
		params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(this));
		params.put("starttime", starTime);
		params.put("endtime", endTime);
		params.put("fourid", mOwnerIncomeInfo.getId());
		// Fixed chart type value sent to the chart endpoint.
		params.put("chartType", "4");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://chair-server.example/chair/chart.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if(!mSwipeRefresh.isRefreshing()){
					mSwipeRefresh.setRefreshing(true);
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				swipeRefrshHanler();
				try {
					dataChartJsonParser(json);
					// The overload that takes the point list; the summary request uses the
					// overload that takes the summary object.
					mPagerAdapter.setmTotalIncomeData(mTotalIncomeInfoList);
				} catch (JSONException e) {
					// Parse failures here show a different message from the one used for network
					// failures.
					Toast.makeText(IncomeNextLevelActivity.this,
						R.string.data_error_spase, Toast.LENGTH_SHORT)
						.show();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				swipeRefrshHanler();
				Toast.makeText(IncomeNextLevelActivity.this,
					R.string.load_error_and_retry, Toast.LENGTH_SHORT)
					.show();
			}
		});
	}
	
	/**
	 * 解析经营统计图表数据
	 */
	private void dataChartJsonParser(String jsonStr)
			throws JSONException {
		String code, msg = "";
		if (jsonStr != null) {
			JSONObject result = new JSONObject(jsonStr);
			code = result.getString("code");
			if (code.equals("10000")) {
				JSONObject tempObject = result.getJSONObject("data");
				if(tempObject!=null){
					// Cleared only inside the success branch; an error code keeps the previous
					// points on screen.
					mTotalIncomeInfoList.clear();
					String mType = tempObject.getString("chartType");
					JSONArray array = tempObject.getJSONArray("chartData");
					for(int j=0;j<array.length();j++){
						ChartDetailData data=new ChartDetailData();
						JSONObject object = array.getJSONObject(j);
						String x = object.getString("x");
						String y = object.getString("y");
						data.setType(mType);
						data.setPoint_y(y);
						data.setPoint_x(x);
						// Every point gets the same range label, worked out with the same rules as
						// the summary label.
						if(getPrevMonthData("yyyy-MM-dd").equals(mStartTime)&&getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							data.setDate("近30天");
						}else if(getPrevWeekData("yyyy-MM-dd").equals(mStartTime)&&getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							data.setDate("近一周");
						}else if(getCurTime("yyyy-MM-dd").equals(mStartTime)) data.setDate("今天");
						else if(mEndTime==null||mEndTime.isEmpty())data.setDate(mStartTime);
						else { 
							data.setDate(mStartTime+"/"+mEndTime);
						}
						mTotalIncomeInfoList.add(data);
					}
				}
			} else {
				msg = result.getString("msg");
				loadMsgToast(code, msg);
			}
		}
	
	}
	
	private String getPrevWeekData(String format){
		SimpleDateFormat   formatter   =   new SimpleDateFormat   (format);
		Calendar   curr   =   Calendar.getInstance();
		// Calendar is lenient, so a day of 0 or below rolls back into the previous month. On the
		// 3rd, for example, day -3 becomes a date in the prior month. Six days back plus today
		// covers seven days.
		curr.set(Calendar.DAY_OF_MONTH,   curr.get(Calendar.DAY_OF_MONTH)-6);
		Date   date=curr.getTime();   
		return formatter.format(date);
	}
	private String getPrevMonthData(String format){
		SimpleDateFormat   formatter   =   new SimpleDateFormat   (format);
		Calendar   curr   =   Calendar.getInstance();
		// 29 days back plus today covers 30 days; the result is paired with tomorrow as the end of
		// the 30-day preset.
		curr.set(Calendar.DAY_OF_MONTH,   curr.get(Calendar.DAY_OF_MONTH)-29);
		Date   date=curr.getTime();   
		return formatter.format(date);
	}
	
	private String getCurTime(String format){
		SimpleDateFormat formatter = new SimpleDateFormat (format);     
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);
	}
	private String getNextDayData(String format) {
		SimpleDateFormat   formatter   =   new SimpleDateFormat   (format);
		Calendar   curr   =   Calendar.getInstance();
		// Tomorrow is the end date of both presets; add() moves across month and year ends.
		curr.add(Calendar.DATE, 1);
		return formatter.format(curr.getTime());
	}
	IncomeNextPagerAdapter.ChartDetailListener mChartDetailListener =new IncomeNextPagerAdapter.ChartDetailListener() {
		
		@Override
		public void DetailListener(Object mObject) {
			// New points carry only x and y; the type and date labels of the originals are not
			// copied.
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for(int i=0;i<mTotalIncomeInfoList.size();i++){
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mTotalIncomeInfoList.get(i).getPoint_x());
				data.setPoint_y(mTotalIncomeInfoList.get(i).getPoint_y());
				mChartDetailList.add(data);
			}
			Intent intent = new Intent(IncomeNextLevelActivity.this, ChartDetailActivity.class);
			// Extra type 2 is passed to ChartDetailActivity with the copied points.
			intent.putExtra("type", 2);
			intent.putExtra("detail_list",(Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void ChartShowListener(Object mObject) {
			Intent intent = new Intent(IncomeNextLevelActivity.this, ChartShowActivity.class);
			// The live list is passed; the cast relies on it being the ArrayList created in
			// initData.
			intent.putExtra("list_info",(Serializable)mTotalIncomeInfoList);
			startActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any pending loading dialog so it does not outlive the activity.
		progressDismiss();
	}
}
