/*
 * Shows a merchant's income screen: a four-page chart pager with a matching tab bar, above an
 * expandable list of per-branch income. On creation it sends three chart requests (chart types 1,
 * 2 and 3) for the last seven days and one request for the first page of the list. Each reply is
 * parsed into the activity's lists and then pushed into the pager adapter or the list adapter.
 * Picking a new range in the date screen refills the three charts, and the list footer fetches
 * further pages. The pager callbacks turn the chart lists into point lists for the detail and
 * full-chart screens. All callbacks run on the main thread and share the list fields and the two
 * progress dialog fields.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.protocol.AreaIncomeInfo;
import com.pritatra.massagechaircomm.protocol.ChartDetailData;
import com.pritatra.massagechaircomm.protocol.IncomeAverageChartInfo;
import com.pritatra.massagechaircomm.protocol.OwnerIncomeInfo;
import com.pritatra.massagechaircomm.protocol.OwnerIncomeList;
import com.pritatra.massagechaircomm.protocol.TimeIncomeInfo;
import com.pritatra.massagechaircomm.protocol.TotalIncomeData;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.function.adpater.IncomeExpandableAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.IncomePagerAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.OnExpandListClickListener;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.io.Serializable;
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
 * 商家-收益
 * 
 */
public class ManagerIncomeActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Used only to put work on the main thread's queue, so it runs after the current callback
	 * returns.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Totals for the summary page. It is seeded from the launching intent and is never null after
	 * initData, so the pager adapter always gets an object.
	 */
	private TotalIncomeData mTotalIncomeData;
	/**
	 * Rows for chartType "1". They are filled by dataChartJsonParser and read by the area detail
	 * and area show callbacks.
	 */
	private List<AreaIncomeInfo> mAreaIncomeInfoList;
	/**
	 * Rows for chartType "2", read by the time callbacks.
	 */
	private List<TimeIncomeInfo> mTimeIncomeInfoList;
	/**
	 * Groups of branch rows, built up across every loaded page and never cleared, so each new page
	 * appends to them.
	 */
	private List<OwnerIncomeList> mOwnerIncomeInfoList;
	/**
	 * Rows for chartType "3", read by the average callbacks.
	 */
	private List<IncomeAverageChartInfo> mAverageChartInfoList;
	
	/**
	 * Shared by the total-income request and the branch-list request. Each sets it in onStart and
	 * nulls it after dismissing it on success or failure.
	 */
	private ProgressDialog mProgressDialog;
	private ProgressDialog mChartProgressDialog;
	private ExpandableListView mListView;
	private IncomeExpandableAdapter mBaseAdpater;
	private ViewPager mViewPager;
	private IncomePagerAdapter mPagerAdapter;
	private View mFooterView;
	/**
	 * Page index sent with the next list request. It starts at 0 and advances only after a
	 * non-empty page is parsed, so a failed or empty page is asked for again on the next "more"
	 * click.
	 */
	private int pageCount = 0;
	
	/**
	 * Current chart range. It is stamped onto every parsed chart row as "start/end".
	 */
	private String mStartTime = "";
	private String mEndTime = "";
	
	/**
	 * One indicator image per pager page; the index must match the page position used by
	 * changeTab.
	 */
	private ImageView[] imgTab = new ImageView[4];
	private int mCurTab = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_income);
		
		// initData must run first, because initViews hands mTotalIncomeData to the pager adapter.
		initData();
		initViews();
		// The chart requests are posted so they go out after onCreate returns. The range is six
		// days back through today, seven days inclusive. It is also stored in mStartTime and
		// mEndTime so the parsed rows carry it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String mCurData = getCurTime("yyyy-MM-dd");
				String mPrevWeek = getPrevWeekData("yyyy-MM-dd");
				mStartTime = mPrevWeek;
				mEndTime = mCurData;
				obtainChartIncome(mPrevWeek, mCurData,"1");
				obtainChartIncome(mPrevWeek, mCurData,"2");
				obtainChartIncome(mPrevWeek, mCurData,"3");
			}
		});
		// The list request goes out at once, with pageCount still 0.
		obtainSubProfitListData();
	}
	
	/**
	 * 获取6天前的日期
	 * @param format
	 * @return
	 */
    private String getPrevWeekData(String format) {  
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar curr = Calendar.getInstance();
        
        // Calendar is lenient by default, so a negative day rolls into the previous month. On 3
        // March of a non-leap year, day 3 - 6 = -3 normalizes to 25 February, six days back.
        curr.set(Calendar.DAY_OF_MONTH,curr.get(Calendar.DAY_OF_MONTH)-6);
        Date date = curr.getTime();
        return formatter.format(date);
    }
    
    /**
	 * 获取29天前的日期
	 * @param format
	 * @return
	 */
    private String getPrevMonthData(String format) {  
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar curr = Calendar.getInstance();
        
        // Same rollover as in getPrevWeekData. Going back 29 days, paired with today, gives a
        // 30-day inclusive range.
        curr.set(Calendar.DAY_OF_MONTH,curr.get(Calendar.DAY_OF_MONTH)-29);
        Date date = curr.getTime();
        return formatter.format(date);
    }

	/**
	 * 当前时间
	 * @param format
	 * @return
	 */
	private String getCurTime(String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);

		// Formatted in the device's default time zone, as are the two helpers above.
		Date curDate = new Date(System.currentTimeMillis());

		return formatter.format(curDate);
	}
	
	private void initData() {
		pageCount = 0;
		// A missing extra yields null, which is replaced below by an empty object.
		mTotalIncomeData = (TotalIncomeData) getIntent().getSerializableExtra("total_income");
		mAreaIncomeInfoList = new ArrayList<AreaIncomeInfo>();
		mTimeIncomeInfoList = new ArrayList<TimeIncomeInfo>();
		mOwnerIncomeInfoList = new ArrayList<OwnerIncomeList>();
		mAverageChartInfoList = new ArrayList<IncomeAverageChartInfo>();
	
		if(mTotalIncomeData == null){
			mTotalIncomeData = new TotalIncomeData();
		}
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) toolbar.findViewById(R.id.Toolbar_title)).setText(R.string.home_income);
		// Opens the date picker through onClick; the chosen range returns in onActivityResult.
		toolbar.findViewById(R.id.Toolbar_daily).setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.Image_Banner);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener );
		// Built with four pages, matching the four tab images and the four tab labels wired below.
		mPagerAdapter = new IncomePagerAdapter(ManagerIncomeActivity.this, 4);
		mViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setChartDetailListener(mChartDetailListener);
		mListView = (ExpandableListView) findViewById(R.id.ListView);
		mBaseAdpater = new IncomeExpandableAdapter(this);
		mListView.setAdapter(mBaseAdpater);
		mBaseAdpater.setOnExpandListClickListener(mExpandListClickListener);
		// The footer holds the "more" and back-to-top buttons, both handled in onClick.
		mFooterView = getLayoutInflater().inflate(R.layout.loading_layout, null);
		mListView.addFooterView(mFooterView);
		mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
		mFooterView.findViewById(R.id.top_but).setOnClickListener(this);
		findViewById(R.id.Text_bar_income).setOnClickListener(this);
		findViewById(R.id.Text_bar_area).setOnClickListener(this);
		findViewById(R.id.Text_bar_time).setOnClickListener(this);
		findViewById(R.id.Text_bar_avg).setOnClickListener(this);
		
		imgTab[0] = (ImageView) findViewById(R.id.image_bar_income);
		imgTab[1] = (ImageView) findViewById(R.id.image_bar_area);
		imgTab[2] = (ImageView) findViewById(R.id.image_bar_time);
		imgTab[3] = (ImageView) findViewById(R.id.image_bar_avg);

		// imgTab must be filled first, because changeTab dereferences every slot.
		changeTab(0);
		mPagerAdapter.setmTotalIncomeData(mTotalIncomeData);
	}

	/**
	 * Hides all four indicators, shows the one at index and records it as mCurTab. The index must
	 * be 0 to 3 or the array access throws.
	 */
	private void changeTab(int index) {
		mCurTab = index;
		for(int i = 0; i < 4; i++){
			imgTab[i].setVisibility(View.INVISIBLE);
		}
		imgTab[index].setVisibility(View.VISIBLE);
	}
	
	OnExpandListClickListener mExpandListClickListener = new OnExpandListClickListener() {
		
		@Override
		public void onClickGroup(int groupPosition, Object object) {
			// Group clicks arrive through the adapter's own listener, so expanding and collapsing
			// is toggled here by hand.
			if (mListView.isGroupExpanded(groupPosition)) {
				mListView.collapseGroup(groupPosition);
			} else {
				mListView.expandGroup(groupPosition);
			}
		}
		
		@Override
		public void onClickChild(int groupPosition, int childPosition, Object object) {
			// Children are assumed to be OwnerIncomeInfo, as built by dataSubProfitJsonParser. The
			// row is handed whole to the next screen under "incomeInfo".
			OwnerIncomeInfo data = (OwnerIncomeInfo) object;
			Intent intent = new Intent(ManagerIncomeActivity.this,IncomeNextLevelActivity.class);
			intent.putExtra("incomeInfo", data);
			startActivity(intent);
		}
		
		@Override
		public void onClickChildOther(int groupPosition, int childPosition, Object object) {
			
		}
	};
	
	/**
	 * Each callback copies one chart list into ChartDetailData points: area name, time or x
	 * against money or y. The detail screen gets the kind as an int extra "type" (1, 2 or 3). The
	 * show screen gets it as a string on each point. Until the matching chart reply arrives the
	 * list is empty, and an empty point list is sent.
	 */
	IncomePagerAdapter.ChartDetailListener mChartDetailListener = new IncomePagerAdapter.ChartDetailListener() {
		
		@Override
		public void areaDetailListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for(int i = 0; i < mAreaIncomeInfoList.size(); i++){
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAreaIncomeInfoList.get(i).getArea());
				data.setPoint_y(mAreaIncomeInfoList.get(i).getMoney());
				mChartDetailList.add(data);
			}
			Intent intent = new Intent(ManagerIncomeActivity.this, ChartDetailActivity.class);
			intent.putExtra("type", 1);
			// The cast holds because ArrayList implements Serializable.
			intent.putExtra("detail_list", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void timeDetailListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for(int i = 0; i < mTimeIncomeInfoList.size(); i++){
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mTimeIncomeInfoList.get(i).getTime());
				data.setPoint_y(mTimeIncomeInfoList.get(i).getMoney());
				mChartDetailList.add(data);
			}
			Intent intent = new Intent(ManagerIncomeActivity.this, ChartDetailActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("detail_list", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void avgDetailListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for(int i = 0; i < mAverageChartInfoList.size(); i++){
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAverageChartInfoList.get(i).getPiont_x());
				data.setPoint_y(mAverageChartInfoList.get(i).getPiont_y());
				mChartDetailList.add(data);
			}
			Intent intent = new Intent(ManagerIncomeActivity.this, ChartDetailActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("detail_list", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void areaChartShowListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for(int i = 0; i < mAreaIncomeInfoList.size(); i++){
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAreaIncomeInfoList.get(i).getArea());
				data.setPoint_y(mAreaIncomeInfoList.get(i).getMoney());
				// The string matches the chartType the rows were parsed from.
				data.setType("1");
				mChartDetailList.add(data);
			}
			Intent intent = new Intent(ManagerIncomeActivity.this, ChartShowActivity.class);
			intent.putExtra("list_info", (Serializable)mChartDetailList);
			startActivity(intent);
		}
			
		@Override
		public void timeChartShowListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for(int i = 0; i < mTimeIncomeInfoList.size(); i++){
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mTimeIncomeInfoList.get(i).getTime());
				data.setPoint_y(mTimeIncomeInfoList.get(i).getMoney());
				data.setType("2");
				mChartDetailList.add(data);
			}
			Intent intent = new Intent(ManagerIncomeActivity.this, ChartShowActivity.class);
			intent.putExtra("list_info", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void avgChartShowListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for(int i = 0; i < mAverageChartInfoList.size(); i++){
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAverageChartInfoList.get(i).getPiont_x());
				data.setPoint_y(mAverageChartInfoList.get(i).getPiont_y());
				data.setType("3");
				mChartDetailList.add(data);
			}
			Intent intent = new Intent(ManagerIncomeActivity.this, ChartShowActivity.class);
			intent.putExtra("list_info", (Serializable)mChartDetailList);
			startActivity(intent);
		}

		@Override
		public void totalIncomeListener(Object mObject) {
			// The summary page's refresh action requests the totals again rather than reusing the
			// held values.
			obtainTotalIncome();
		}
	};
	
	/**
	 * 总收益数据获取
	 */
	private void obtainTotalIncome(){
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(this));
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://income.example/chair/totalIncome.php", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Stored so onSuccess and onFailure can dismiss it; the field is shared with the
				// list request.
				mProgressDialog = UiUtils.buildProgressDialog(ManagerIncomeActivity.this, null, getString(R.string.loading_data));
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				try {
					dataIncomeTotalJsonParser(json);
					// The adapter gets the same object again after its fields have been updated in
					// place.
					mPagerAdapter.setmTotalIncomeData(mTotalIncomeData);
				} catch (JSONException e) {
					Toast.makeText(ManagerIncomeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(ManagerIncomeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 数据解析
	 * @param jsonStr
	 * @throws JSONException 
	 */
	private void dataIncomeTotalJsonParser(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			JSONObject result = new JSONObject(jsonStr);
			// Only code "1000" counts as success here. Any other code goes to loadMsgToast with
			// the reply's code and msg.
			if(result.getString("code").equals("1000")) {
				JSONArray tempObjectList = result.getJSONArray("data");
				// Every element writes the same fields, so with several elements the last one's
				// values remain.
				for (int i = 0; i < tempObjectList.length(); i++) {
					JSONObject tempObject = tempObjectList.getJSONObject(i);
					mTotalIncomeData.setId("shanghuid");
					mTotalIncomeData.setTotalMoney(tempObject.getString("totalIcome"));
					mTotalIncomeData.setYesterdayMoney(tempObject.getString("yesIncome"));
					mTotalIncomeData.setTodayMoney(tempObject.getString("todayIcome"));
				}
				
			}else {
				loadMsgToast(result.getString("code"), result.getString("msg"));
			}
		}
	}
	
	/**
	 * 趋势图数据获取
	 */
	private void obtainChartIncome(String starTime, String endTime,String type){
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(this));
		params.put("starttime", starTime);
		params.put("endtime", endTime);
		// The chartType decides which series the server returns: 1, 2 and 3 fill the area, time
		// and average lists.
		params.put("chartType", type);
		FinalHttp fh = new FinalHttp();
		if(type.endsWith("2")){
			fh.configTimeout(60000);
		}else{
			fh.configTimeout(60000);
		}
		// The three calls run independently. Each callback updates only the series named in its
		// own reply.
		fh.post("https://income.example/chair/chart.php", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				// mChartProgressDialog is created only on the date-picker path and is dismissed by
				// whichever of the three chart replies answers first. The others find it null.
				if (mChartProgressDialog != null) {
					mChartProgressDialog.dismiss();
					mChartProgressDialog = null;
				}
				try {
					// The series is chosen from the reply's chartType, not from the type argument,
					// so replies arriving in any order land in the right list. An empty string,
					// from a failed code or a null body, falls to default and changes nothing.
					String type = dataChartJsonParser(json);
					switch (type) {
					case "1":
						mPagerAdapter.setmAreaIncomeData(mAreaIncomeInfoList);
						break;
					case "2":
						mPagerAdapter.setmTimeIncomeData(mTimeIncomeInfoList);
						break;
					case "3":
						mPagerAdapter.setmAvgIncomeData(mAverageChartInfoList);
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(ManagerIncomeActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mChartProgressDialog != null) {
					mChartProgressDialog.dismiss();
					mChartProgressDialog = null;
				}
				Toast.makeText(ManagerIncomeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 数据解析
	 * @param jsonStr
	 * @throws JSONException 
	 */
	private String dataChartJsonParser(String jsonStr) throws JSONException{
		// Stays empty unless the reply has code "10000", so the caller then skips the adapter
		// update.
		String mType = "";
		if (jsonStr != null) {
			JSONObject result = new JSONObject(jsonStr);
			if(result.getString("code").equals("10000")) {
				JSONObject tempObject = result.getJSONObject("data");
				mType = tempObject.getString("chartType");
					
					JSONArray array = tempObject.getJSONArray("chartData");
					
					// The matching list is cleared before refilling, so a new range replaces rows
					// instead of appending. An unknown chartType clears nothing, and its rows are
					// dropped.
					if(mType.equals("1")){
						mAreaIncomeInfoList.clear();
					}else if(mType.equals("2")){
						mTimeIncomeInfoList.clear();
					}else if(mType.equals("3")){
						mAverageChartInfoList.clear();
					}
					
					for (int j = 0; j < array.length(); j++) {
						JSONObject object = array.getJSONObject(j);
						String x = object.getString("x");
						String y = object.getString("y");
							AreaIncomeInfo info;
							if(mType.equals("1")){
								info = new AreaIncomeInfo(x, y, "");
								// The stamp joins the current range fields with a slash; a range
								// from "a" to "b" becomes "a/b".
								info.setDate(mStartTime + "/"+ mEndTime);
								mAreaIncomeInfoList.add(info);
							}else if(mType.equals("2")){
								TimeIncomeInfo timeInfo = new TimeIncomeInfo(x, y);
								timeInfo.setDate(mStartTime + "/"+ mEndTime);
								mTimeIncomeInfoList.add(timeInfo);
							}else if(mType.equals("3")){
								IncomeAverageChartInfo avg = new IncomeAverageChartInfo(x, y);
								avg.setDate(mStartTime + "/"+ mEndTime);
								mAverageChartInfoList.add(avg);
							}
					}
			}else {
				loadMsgToast(result.getString("code"), result.getString("msg"));
			}
		}
		return mType;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, for any request code. data is read without a null check, so
		// the date screen must send both extras.
		if (RESULT_OK == resultCode) {
			String startTime = data.getStringExtra("start_time");
			String endTime = data.getStringExtra("end_time");
			mStartTime = startTime;
			mEndTime = endTime;
			// The chart dialog is created before the three requests, so whichever reply comes
			// first finds it and dismisses it.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mChartProgressDialog = UiUtils.buildProgressDialog(ManagerIncomeActivity.this, null, getString(R.string.loading_data));
					obtainChartIncome(mStartTime, mEndTime,"1");
					obtainChartIncome(mStartTime, mEndTime,"2");
					obtainChartIncome(mStartTime, mEndTime,"3");
				}
			});
			// Keeps the user on the tab they were viewing while the charts refill.
			mViewPager.setCurrentItem(mCurTab);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator in step with swipes. Tab-label clicks also arrive here, through
			// setCurrentItem.
			changeTab(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * 分公司收益列表数据获取
	 */
	private void obtainSubProfitListData() {
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(this));
		// Pages are counted from zero on this side, with 20 rows per page.
		params.put("page", pageCount+"");
		params.put("pagesize", "20");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://income.example/chair/detailincome.php", params, new AjaxCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = UiUtils.buildProgressDialog(ManagerIncomeActivity.this, null,getString(R.string.loading_data));
			}
			
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				try {
					// On success the whole built-up list, not just the new page, is passed to the
					// adapter.
					if(dataSubProfitJsonParser(json)){
						// Advanced only here, so a failed or empty reply retries the same page.
						pageCount++;
						mBaseAdpater.setGroupData(mOwnerIncomeInfoList);
					}
				} catch (JSONException e) {
					Toast.makeText(ManagerIncomeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(ManagerIncomeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 数据解析
	 * @param jsonStr
	 * @return true if data valid
	 * @throws JSONException 
	 */
	private boolean dataSubProfitJsonParser(String jsonStr) throws JSONException {
		// Returns true only when code is "10000" and the page has at least one row. An empty page
		// shows the reply's msg in a toast and leaves pageCount unchanged.
		boolean success = false;
		JSONObject result = new JSONObject(jsonStr);
		if(result.getString("code").equals("10000")) {
			JSONArray tempObjectList = result.getJSONArray("data");
			if(tempObjectList.length() != 0){
				List<OwnerIncomeInfo> mRefundList;
				// Each row is matched by a linear scan over every group loaded so far, including
				// groups from earlier pages. Rows named A, B, A give group A with two entries and
				// group B with one. A later page's row named A also joins group A.
				for (int j = 0; j < tempObjectList.length(); j++) {
					JSONObject temp = tempObjectList.getJSONObject(j);
					boolean isFlag = false;
					for(int k = 0; k < mOwnerIncomeInfoList.size(); k++){
						// A row joins an existing group when its name is that group's address,
						// the name of the row that opened it. Otherwise a new group is created for it.
						if(temp.getString("name").equals(mOwnerIncomeInfoList.get(k).getmAdrr())){
							mRefundList = new ArrayList<OwnerIncomeInfo>();
							OwnerIncomeInfo info = new OwnerIncomeInfo();
							info.setTodayMoney(temp.getString("todayIcome"));
							info.setTotalMoney(temp.getString("totalIncome"));
							info.setName(temp.getString("name"));
							info.setYesterdayMoney(temp.getString("yesIncome"));
							info.setId(temp.getString("shanghuid"));
							mRefundList.add(info);
							mOwnerIncomeInfoList.get(k).addOwnerIncomeInfo(info);
							isFlag = true;
							break;
						}
					}
					// A row that joined a group is not also added as a new group.
					if(isFlag){
						continue;
					}
					OwnerIncomeList list = new OwnerIncomeList();
					// The new group's address is this row's name, so later rows with the same name
					// find this group.
					list.setmAdrr(temp.getString("name"));
					OwnerIncomeInfo info = new OwnerIncomeInfo();
					info.setTodayMoney(temp.getString("todayIcome"));
					info.setTotalMoney(temp.getString("totalIncome"));
					info.setName(temp.getString("name"));
					info.setYesterdayMoney(temp.getString("yesIncome"));
					info.setId(temp.getString("shanghuid"));
					list.addOwnerIncomeInfo(info);
					mOwnerIncomeInfoList.add(list);
				}
				return true;
			}else{
				Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}else {
			loadMsgToast(result.getString("code"), result.getString("msg"));
		}
		return success;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Toolbar_daily:
			//日历弹框
			Intent intent = new Intent(this, DataSelecteActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.Text_bar_income:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.Text_bar_area:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.Text_bar_time:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.Text_bar_avg:
			mViewPager.setCurrentItem(3);
			break;
			
		case R.id.more_textview:
			// Fetches page pageCount and appends it to the groups already shown.
			obtainSubProfitListData();
			break;
			
		case R.id.top_but:
			// Scrolls the list back to its first row.
			mListView.smoothScrollToPosition(0);
			break;
		default:
			break;
		}
	}
}
