/*
 * Shows an income report for a date range and an optional merchant id: a four-page chart pager
 * (totals, then chart types 1, 2 and 3) and a paged list of per-merchant income rows. Data arrives
 * through Volley POST requests whose parameters, token included, getURL URL-encodes into the query
 * string. Each response is parsed into shared fields (mTotalIncomeData and the three chart lists,
 * or mOwnerIncomeInfoList), which are then handed to IncomePagerAdapter or OwnerBaseAdpater. The
 * total and chart requests share the swipe-refresh spinner and stop it through a response counter,
 * while the list has its own progress dialog and page counter. New filters picked in QueryActivity
 * return through onActivityResult, which resets paging and reissues all five requests; taps on
 * charts or rows open detail screens built from the lists held here.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.protocol.AreaIncomeInfo;
import com.pritatra.massagechaircomm.protocol.ChartDetailData;
import com.pritatra.massagechaircomm.protocol.IncomeAverageChartInfo;
import com.pritatra.massagechaircomm.protocol.OwnerIncomeInfo;
import com.pritatra.massagechaircomm.protocol.TimeIncomeInfo;
import com.pritatra.massagechaircomm.protocol.TotalIncomeData;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.function.adpater.IncomePagerAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.OwnerBaseAdpater;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryInComeActivity extends BaseActivity implements View.OnClickListener{
	
	private OwnerBaseAdpater mBaseAdpater;
	private IncomePagerAdapter mPagerAdapter;
	private LinearLayout mSpaceLayout;
	private ProgressDialog mProgressDialog;
	private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    private ViewPager mViewPager;
    private View mFooterView;

    /**
     * Parsed results shared between the response listeners and the pager. dataChartJsonParser
     * clears and refills the three chart lists in place, and mOwnerIncomeInfoList only grows as
     * pages arrive until onActivityResult clears it.
     */
    private TotalIncomeData mTotalIncomeData;
    private List<AreaIncomeInfo> mAreaIncomeInfoList;
    private List<TimeIncomeInfo> mTimeIncomeInfoList;
    private List<OwnerIncomeInfo> mOwnerIncomeInfoList;
    private List<IncomeAverageChartInfo> mAverageChartInfoList;

    private RequestQueue mRequestQueue;
    /**
     * Created while the activity is being built on the main thread, so posted runnables run on the
     * main thread after the current callback returns.
     */
    private Handler mHandler = new Handler();
    /**
     * Zero-based page index sent as the page parameter; it advances only after a page that
     * returned at least one row.
     */
    private int pageCount = 0;
    /**
     * Query range as yyyy-MM-dd strings. initData sets it to six days before today through
     * tomorrow, and the label logic compares against these exact strings.
     */
    private String mStartTime = "";
	private String mEndTime = "";
	/**
	 * Merchant filter; while it is empty, no shanghuid parameter is sent. Only onActivityResult
	 * changes it, and only to a non-empty value.
	 */
	private String mShanghuID = "";
	private String mShanghuName = "";
	/**
	 * Indicator images under the four tab labels, indexed like the pager pages 0 to 3.
	 */
	private ImageView[] imgTab = new ImageView[4];
	private int mCurTab = 0;
	/**
	 * Counts completed total and chart responses for the shared spinner (see swipeRefrshHanler).
	 * Presetting it to 3 makes the next single response stop the spinner.
	 */
	private int mLoadingIndex = 0;
	/**
	 * True while a request of that kind is in flight, so onPageSelected does not queue a duplicate
	 * lazy load for that page.
	 */
	private boolean isLoadTotal = false;
	private boolean isLoadChart1 = false;
	private boolean isLoadChart2 = false;
	private boolean isLoadChart3 = false;
	
	/**
	 * initData must run before initViews, because initViews hands mTotalIncomeData to the pager
	 * adapter. Both must run before any request, because the requests read mSwipeRefresh and the
	 * date range.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_query);
		initData();
		initViews() ;
		
		// The total and three chart requests are posted to run after onCreate returns; their four
		// responses take mLoadingIndex from 0 to 4 and stop the spinner. The list request below is
		// issued at once.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				obtainTotalIncome(mStartTime, mEndTime, mShanghuID);
		    	obtainChartIncome(mStartTime, mEndTime, "1", mShanghuID);
		    	obtainChartIncome(mStartTime, mEndTime, "2", mShanghuID);
		    	obtainChartIncome(mStartTime, mEndTime, "3", mShanghuID);
			}
		});
		
		obtainSubProfitListData(mStartTime, mEndTime, mShanghuID);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        mSwipeRefresh.setRefreshing(true);
        // Dismisses a list progress dialog that is still open when the activity is destroyed.
        chartProgressDismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        mRequestQueue.cancelAll(this);
    }
    
    
    /**
     * Returns the date six days before now in the given pattern, so together with today it spans
     * seven calendar days. Calendar is lenient by default, so a zero or negative day rolls back
     * into the prior month: on the 3rd, day -3 becomes the 28th of a 31-day prior month.
     */
    private String getPrevWeekData(String format){
    	/*需要转换的时间格式*/
	 	SimpleDateFormat formatter = new SimpleDateFormat(format);
	    /*当前时间*/
	    final Calendar curr = Calendar.getInstance();
	    curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 6);
	    Date date = curr.getTime();
	    return formatter.format(date);
    }
    
    /**
     * Same as getPrevWeekData but 29 days back, so the start plus today covers 30 days.
     */
    private String getPrevMonthData(String format){
    	/*需要转换的时间格式*/
	 	SimpleDateFormat formatter = new SimpleDateFormat(format);
	    /*当前时间*/
	    final Calendar curr = Calendar.getInstance();
	    curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 29);
	    Date date = curr.getTime();
	    return formatter.format(date);
    }
    
    private String getCurTime(String format){
    	/*需要转换的时间格式*/
	 	SimpleDateFormat formatter = new SimpleDateFormat(format);
	    Date curDate = new Date(System.currentTimeMillis());
	    return formatter.format(curDate);
    }
    
    /**
     * Tomorrow's date. The default range ends here, and the label checks treat an end equal to it
     * as one of the preset ranges.
     */
    private String getNextDayData(String format){
    	/*需要转换的时间格式*/
	 	SimpleDateFormat formatter = new SimpleDateFormat(format);
	    /*当前时间*/
	    final Calendar curr = Calendar.getInstance();
	    curr.add(Calendar.DAY_OF_MONTH, 1);
	    return formatter.format(curr.getTime());
    }
    
    /**
     * Resets paging, builds the Volley queue, allocates the lists the parsers fill, and sets the
     * default one-week range, which dataIncomeTotalJsonParser later recognises as the week preset.
     */
    private void initData(){
    	pageCount = 0;
    	mRequestQueue = Volley.newRequestQueue(this);
    	mAreaIncomeInfoList = new ArrayList<AreaIncomeInfo>();
    	mTimeIncomeInfoList = new ArrayList<TimeIncomeInfo>();
    	mOwnerIncomeInfoList = new ArrayList<OwnerIncomeInfo>();
    	mAverageChartInfoList = new ArrayList<IncomeAverageChartInfo>();
    	
    	String mCurData = getNextDayData("yyyy-MM-dd");
    	String mPrevWeek = getPrevWeekData("yyyy-MM-dd");
    	mStartTime = mPrevWeek;
    	mEndTime = mCurData;
    	mTotalIncomeData = new TotalIncomeData();
    	// Merchant name that prefixes every total and chart label, as name(range).
    	mShanghuName = AccountKeeper.getShanghuName(this);
    }
    
    private void initViews(){
    	Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
    	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryInComeActivity.this.finish();
            }
        });
    	
    	TextView title = (TextView) toolbar.findViewById(R.id.Toolbar_title);
    	title.setText(R.string.home_income);
        
        toolbar.findViewById(R.id.Toolbar_daily).setOnClickListener(this);
    	
        // Four pages; the page index equals the tab index and, for pages 1 to 3, the chartType
        // sent to the server.
        mViewPager = (ViewPager)findViewById(R.id.Image_Banner);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    	mPagerAdapter = new IncomePagerAdapter(this, 4);
    	mViewPager.setAdapter(mPagerAdapter);
    	mPagerAdapter.setChartDetailListener(mChartDetailListener);
    	
    	mListView = (ListView)findViewById(R.id.ListView);
    	mBaseAdpater = new OwnerBaseAdpater(this, true);
    	mListView.setAdapter(mBaseAdpater);
    	// A row tap opens IncomeNextLevelActivity with that row and the current date range, so the
    	// next level is queried for the same period.
    	mBaseAdpater.setOnListItemClickListener(new OwnerBaseAdpater.OnListItemClickListener() {
			
			@Override
			public void onClick(OwnerIncomeInfo data) {
				Intent intent = new Intent(QueryInComeActivity.this, IncomeNextLevelActivity.class);
				intent.putExtra("incomeInfo", data);
				intent.putExtra("starttime", mStartTime);
				intent.putExtra("endtime", mEndTime);
				startActivity(intent);
			}
		});
    	
    	// The footer holds the load-more label, which mSubProfitListListenr also uses as an
    	// end-of-data indicator, and a scroll-to-top button; both go to onClick.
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
    	// Selects the first indicator before any page-change event fires.
    	changeTab(0);
    	// Hands the still-empty total object to the adapter; the total listener passes the same
    	// instance again after filling it.
    	mPagerAdapter.setmTotalIncomeData(mTotalIncomeData);
    	
    	mSwipeRefresh = (SwipeRefreshLayout)findViewById(R.id.main_RefreshLayout);
    	mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                R.color.gray, android.R.color.holo_blue_dark);
    	mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A pull refreshes only the visible page with a single request, so presetting 3
            	// lets its one response reach 4 and stop the spinner. For tabs 1 to 3, mCurTab +
            	// "" becomes chartType "1" to "3".
            	mLoadingIndex = 3;
            	if(mCurTab == 0)
            		obtainTotalIncome(mStartTime, mEndTime, mShanghuID);
            	else 
            		obtainChartIncome(mStartTime, mEndTime, mCurTab + "", mShanghuID);
            }
        });
    	
    	mSpaceLayout = (LinearLayout)findViewById(R.id.layout);
    }
    
    /**
     * Shows only the indicator at index, which must be 0 to 3 to fit imgTab. Also records mCurTab,
     * which the refresh handler reads.
     */
    private void changeTab(int index){
    	mCurTab = index;
    	for(int i=0; i<4 ;i++){
    		imgTab[i].setVisibility(View.INVISIBLE);
    	}
    	imgTab[index].setVisibility(View.VISIBLE);
    }
    
    /**
     * Queues the total-income query and turns the spinner on if it is not already running.
     * isLoadTotal stays true until either listener clears it.
     */
    private void obtainTotalIncome(String starTime, String endTime, String shanghuid){
    	if(!mSwipeRefresh.isRefreshing()){
    		mSwipeRefresh.setRefreshing(true);
    	}
    	
    	Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountKeeper.getToken(this));
        params.put("starttime", starTime);
        params.put("endtime", endTime);
        // shanghuid is left out when the filter is null or empty.
        if(shanghuid != null && !shanghuid.isEmpty()){
        	params.put("shanghuid", shanghuid);
    	}
        
        isLoadTotal = true;
        // Parameters travel in the URL query string even though the request is POST; getURL
        // encodes each value.
        String urlStr = getURL("https://chairserver.example/chair/totalIncome.php", params);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr, mTotalIncomeListenr, mTotalIncomeErrorListenr);
        // 60 s timeout, one retry and backoff multiplier 1, so Volley gives the retry a 120 s
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));  
        mRequestQueue.add(stringRequest);
    }
    
    /**
     * Runs on the main thread. It clears the in-flight flag and counts the response before
     * parsing, so the spinner count advances even when parsing throws.
     */
    Response.Listener<String> mTotalIncomeListenr = new Response.Listener<String>() {
	    @Override
	    public void onResponse(String json) {
	    	isLoadTotal = false;
	    	swipeRefrshHanler();
	         try {
				dataIncomeTotalJsonParser(json);
				mPagerAdapter.setmTotalIncomeData(mTotalIncomeData);
			} catch (JSONException e) {
				Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
	    }
    };
    
    /**
     * A failed total request still counts toward the spinner counter, so the spinner does not wait
     * on it.
     */
    Response.ErrorListener mTotalIncomeErrorListenr = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        	isLoadTotal = false;
        	swipeRefrshHanler();
        	
            Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
        }
    };
    
    // Stops the refresh indicator once all pending responses have arrived
    private void swipeRefrshHanler(){
    	// Example: the initial four requests take the counter to 1, 2, 3 and 4; at 4 the spinner
    	// stops and the counter goes back to 0. A single reload presets 3, so one response is
    	// enough. The list request never touches this counter.
    	mLoadingIndex++;
    	if(mLoadingIndex > 3){
	    	mSwipeRefresh.setRefreshing(false);
	    	mLoadingIndex = 0;
    	}
    }
    
    private void obtainTotalIncome1(String starTime, String endTime, String shanghuid){
    	AjaxParams params = new AjaxParams();
    	params.put("token", AccountKeeper.getToken(this));
    	params.put("starttime", starTime);
    	params.put("endtime", endTime);
    	if(shanghuid != null && !shanghuid.isEmpty()){
    		params.put("shanghuid", shanghuid);
    	}
    	
    	FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post("https://chairserver.example/chair/totalIncome.php", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if(mSwipeRefresh.isRefreshing()){
		    		mSwipeRefresh.setRefreshing(false);
		    	}else{
		    		mSwipeRefresh.setRefreshing(true);
		    	}
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                mSwipeRefresh.setRefreshing(false);
                try {
					dataIncomeTotalJsonParser(json);
					mPagerAdapter.setmTotalIncomeData(mTotalIncomeData);
				} catch (JSONException e) {
					Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
				}
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Parses {code, msg, data} and accepts only code "10000". Any other code goes to loadMsgToast
     * with the server's code and msg and leaves mTotalIncomeData as it was. A null string is
     * ignored; malformed JSON or a missing key throws JSONException to the caller.
     */
    private void dataIncomeTotalJsonParser(String jsonStr) throws JSONException{
		if(jsonStr != null){
			JSONObject result = new JSONObject(jsonStr);
			JSONObject tempObject;
			if(result.getString("code").equals("10000")){
				String dataStr;
				tempObject = result.getJSONObject("data");
				mTotalIncomeData.setId(tempObject.getString("shanghuid"));
				// Money fields pass through dataFormat, so sums of 10000 or more are shown in
				// ten-thousand units.
				mTotalIncomeData.setTotalMoney(dataFormat(tempObject.getString("totalIncome")));
				mTotalIncomeData.setYesterdayMoney(dataFormat(tempObject.getString("yesterdayIcome")));
				mTotalIncomeData.setTodayMoney(dataFormat(tempObject.getString("todayIcome")));
				
				// Picks the label by comparing the stored range with presets computed now. The
				// 30-day preset is tested first, then the week preset (both require the end to
				// equal tomorrow), then a start of today. The clock is read at parse time, so a
				// range kept across midnight falls through to the explicit start/end label.
				if(getPrevMonthData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
					dataStr = "近30天";
				}else if(getPrevWeekData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
					dataStr = "近一周";
				}else if(getCurTime("yyyy-MM-dd").equals(mStartTime)){
					dataStr = "今天";
					mTotalIncomeData.setYesterdayMoney("");
					mTotalIncomeData.setTodayMoney("");
				}else if (mEndTime != null && !mEndTime.isEmpty()) {
					dataStr = mStartTime + "/" + mEndTime;
				}else {
					dataStr = mStartTime;
				}
				
				mTotalIncomeData.setDate(mShanghuName + "(" + dataStr + ")");
				
			}else {
				loadMsgToast(result.getString("code"), result.getString("msg"));
			}
		}
	}
    
    /**
     * Queues one chart query. type "1", "2" or "3" sets the matching in-flight flag and is sent as
     * chartType; any other value sets no flag.
     */
    private void obtainChartIncome(String starTime, String endTime, String type, String shanghuid){
    	if(!mSwipeRefresh.isRefreshing()){
    		mSwipeRefresh.setRefreshing(true);
    	}
    	
    	switch (type) {
		case "1":
			isLoadChart1 = true;
			break;
		case "2":
			isLoadChart2 = true;
			break;
		case "3":
			isLoadChart3 = true;
			break;
		}
    	
    	Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountKeeper.getToken(this));
        params.put("starttime", starTime);
        params.put("endtime", endTime);
        params.put("chartType", type);
        if(shanghuid != null && !shanghuid.isEmpty()){
        	params.put("shanghuid", shanghuid);
    	}
        
        String urlStr = getURL("https://chairserver.example/chair/chart.php", params);
        // Each request gets its own error listener carrying the type, because a failed request has
        // no response body to read chartType from.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr, mChartIncomeListenr, new ChartIncomeErrorListenr(type));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));  
        mRequestQueue.add(stringRequest);
    }
    
    /**
     * One success listener serves all three chart requests and routes by the chartType echoed in
     * the response, not by the request. A non-10000 response gives an empty type, which matches no
     * case.
     */
    Response.Listener<String> mChartIncomeListenr = new Response.Listener<String>() {
	    @Override
	    public void onResponse(String json) {
	    	// Counted before parsing so a parse failure still lets the spinner stop.
	    	swipeRefrshHanler();
	         try {
				String type = dataChartJsonParser(json);
				switch (type) {
				case "1":
					isLoadChart1 = false;
					// The list passed is the same instance the parser just cleared and refilled.
					mPagerAdapter.setmAreaIncomeData(mAreaIncomeInfoList);
					break;
				case "2":
					isLoadChart2 = false;
					mPagerAdapter.setmTimeIncomeData(mTimeIncomeInfoList);
					break;
				case "3":
					isLoadChart3 = false;
					mPagerAdapter.setmAvgIncomeData(mAverageChartInfoList);
					break;
				}
			} catch (JSONException e) {
				Toast.makeText(QueryInComeActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
			}
	    }
   };
    
    /**
     * Error listener that remembers which chart type its request asked for, so it can clear the
     * right in-flight flag.
     */
    public class ChartIncomeErrorListenr implements Response.ErrorListener{
    	private String type;
    	
    	public ChartIncomeErrorListenr(String type){
    		this.type = type;
    	}
    	
        @Override
        public void onErrorResponse(VolleyError error) {
        	switch (type) {
    		case "1":
    			isLoadChart1 = false;
    			break;
    		case "2":
    			isLoadChart2 = false;
    			break;
    		case "3":
    			isLoadChart3 = false;
    			break;
    		}
        	swipeRefrshHanler();
            Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
        }
    };
	
	/**
	 * Dismisses and drops the list progress dialog so the next list request builds a new one; does
	 * nothing when there is no dialog.
	 */
	private void chartProgressDismiss(){
		if(mProgressDialog != null){
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
		}
	}
	
	private void obtainChartIncome1(String starTime, String endTime, String type, String shanghuid){
		AjaxParams params = new AjaxParams();
    	params.put("token", AccountKeeper.getToken(this));
    	params.put("starttime", starTime);
    	params.put("endtime", endTime);
    	params.put("chartType", type);
    	if(shanghuid != null && !shanghuid.isEmpty()){
    		params.put("shanghuid", shanghuid);
    	}
    	FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post("https://chairserver.example/chair/chart.php", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if(mSwipeRefresh.isRefreshing()){
		    		mSwipeRefresh.setRefreshing(false);
		    	}else{
		    		mSwipeRefresh.setRefreshing(true);
		    	}
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                mSwipeRefresh.setRefreshing(false);
                try {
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
					}
				} catch (JSONException e) {
					Toast.makeText(QueryInComeActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
				}
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * For a code-10000 response, clears and refills the list named by chartType from chartData and
	 * returns that type. Each entry's x and y become one info object tagged with the same
	 * merchant-and-range label as the total page. Returns "" when the string is null or the code
	 * differs; an unknown chartType clears nothing and adds nothing.
	 */
	private String dataChartJsonParser(String jsonStr) throws JSONException{
		String mType = "";
		if(jsonStr != null){
			JSONObject result = new JSONObject(jsonStr);
			JSONObject tempObject;
			if(result.getString("code").equals("10000")){
				tempObject = result.getJSONObject("data");
				mType = tempObject.getString("chartType");
				JSONArray array = tempObject.getJSONArray("chartData");
				// Only the list named by the response is cleared, so the other two keep their
				// data.
				if(mType.equals("1"))mAreaIncomeInfoList.clear();
	    		else if(mType.equals("2"))mTimeIncomeInfoList.clear();
	    		else if(mType.equals("3"))mAverageChartInfoList.clear();
				
				for(int j = 0; j < array.length(); j++){
					JSONObject object = array.getJSONObject(j);
					String x = object.getString("x");
					String y = object.getString("y");
					
					if(mType.equals("1")){
						AreaIncomeInfo info = new AreaIncomeInfo(x, y, "");
						String dataStr;
						// Same label rules as dataIncomeTotalJsonParser, evaluated again for each
						// point; unlike there, a start of today changes only the label.
						if(getPrevMonthData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							dataStr = "近30天";
						}else if(getPrevWeekData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							dataStr = "近一周";
						}else if(getCurTime("yyyy-MM-dd").equals(mStartTime)){
							dataStr = "今天";
						}else if (mEndTime != null && !mEndTime.isEmpty()) {
							dataStr = mStartTime + "/" + mEndTime;
						}else {
							dataStr = mStartTime;
						}
						info.setDate(mShanghuName + "(" + dataStr + ")");
			    		mAreaIncomeInfoList.add(info);
					}else if(mType.equals("2")){
						// Type 2 builds time rows from x and y, with the same label logic.
						TimeIncomeInfo info = new TimeIncomeInfo(x, y);
						String dataStr;
						if(getPrevMonthData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							dataStr = "近30天";
						}else if(getPrevWeekData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							dataStr = "近一周";
						}else if(getCurTime("yyyy-MM-dd").equals(mStartTime)){
							dataStr = "今天";
						}else if (mEndTime != null && !mEndTime.isEmpty()) {
							dataStr = mStartTime + "/" + mEndTime;
						}else {
							dataStr = mStartTime;
						}
						info.setDate(mShanghuName + "(" + dataStr + ")");
						mTimeIncomeInfoList.add(info);
					}else if(mType.equals("3")){
						// Type 3 builds average rows from x and y, with the same label logic.
						IncomeAverageChartInfo info = new IncomeAverageChartInfo(x, y);
						String dataStr;
						if(getPrevMonthData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							dataStr = "近30天";
						}else if(getPrevWeekData("yyyy-MM-dd").equals(mStartTime) && getNextDayData("yyyy-MM-dd").equals(mEndTime)){
							dataStr = "近一周";
						}else if(getCurTime("yyyy-MM-dd").equals(mStartTime)){
							dataStr = "今天";
						}else if (mEndTime != null && !mEndTime.isEmpty()) {
							dataStr = mStartTime + "/" + mEndTime;
						}else {
							dataStr = mStartTime;
						}
						info.setDate(mShanghuName + "(" + dataStr + ")");
						mAverageChartInfoList.add(info);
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
		// A new filter is applied only on RESULT_OK; the extras start_time, end_time, shanghuid
		// and shanghuname come from the filter screen. Dates are taken as given, while merchant id
		// and name are replaced only by non-empty values, so a blank choice keeps the previous
		// merchant.
		if(Activity.RESULT_OK == resultCode){
			String startTime = data.getStringExtra("start_time");
			String endTime = data.getStringExtra("end_time");
			String id = data.getStringExtra("shanghuid");
			if(id != null && !id.isEmpty())
				mShanghuID = data.getStringExtra("shanghuid");
			
			String name = data.getStringExtra("shanghuname");
			if(name != null && !name.isEmpty())
				mShanghuName = name;
			
			// The counter is reset to 0 to match the four requests posted below, whose fourth
			// response stops the spinner. Paging restarts at page 0 with an emptied list.
			mLoadingIndex = 0;
			pageCount = 0;
			mStartTime = startTime;
			mEndTime = endTime;
			mOwnerIncomeInfoList.clear();
			mBaseAdpater.setData(mOwnerIncomeInfoList);
			
			obtainSubProfitListData(mStartTime, mEndTime, mShanghuID);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					obtainTotalIncome(mStartTime, mEndTime, mShanghuID);
			    	obtainChartIncome(mStartTime, mEndTime, "1", mShanghuID);
			    	obtainChartIncome(mStartTime, mEndTime, "2", mShanghuID);
			    	obtainChartIncome(mStartTime, mEndTime, "3", mShanghuID);
				}
			});
			
			mViewPager.setCurrentItem(mCurTab);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Requests the 20-row page at pageCount for the given range. The progress dialog is built on
	 * first use; if an earlier dialog has not been dismissed yet, it is shown again.
	 */
	private void obtainSubProfitListData(String starTime, String endTime, String shanghuid){

    	if(mProgressDialog == null){
    		mProgressDialog = UiUtils.buildProgressDialog(this, null, getString(R.string.loading_data));
    	}else{
    		mProgressDialog.show();
    	}
    	
    	Map<String, String> params = new HashMap<String, String>();
        params.put("token", AccountKeeper.getToken(this));
        // page is the zero-based counter; it is 0 after a reset.
        params.put("page", pageCount+"");
        params.put("pagesize", "20");
        params.put("starttime", starTime);
        params.put("endtime", endTime);
        if(shanghuid != null && !shanghuid.isEmpty()){
        	params.put("shanghuid", shanghuid);
    	}
        
        String urlStr = getURL("https://chairserver.example/chair/detailincome.php", params);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlStr, mSubProfitListListenr, mSubProfitListErrorListenr);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));  
        mRequestQueue.add(stringRequest);
	}
	
	/**
	 * On success, the parser appends rows. A non-empty page advances pageCount and hands the grown
	 * list to the adapter; an empty page disables the load-more label and shows the no-more text.
	 * A JSON error is shown as end of data when rows already exist, otherwise as a data-error
	 * toast.
	 */
	Response.Listener<String> mSubProfitListListenr = new Response.Listener<String>() {
	    @Override
	    public void onResponse(String json) {
	    	chartProgressDismiss();
	         try {
					// Example: a first page of 20 rows sets pageCount to 1 and leaves load-more
					// enabled. A short page of 7 rows also leaves it enabled, so the next tap
					// fetches an empty page, which disables it.
					int size = dataSubProfitJsonParser(json);
					TextView temp = (TextView)mFooterView.findViewById(R.id.more_textview);
					if(size > 0){
						pageCount++;
						temp.setEnabled(true);
						temp.setText(R.string.more_data_loading);
						mBaseAdpater.setData(mOwnerIncomeInfoList);
					}else{
						temp.setEnabled(false);
						temp.setText(R.string.data_no_more);
					}
	             } catch (JSONException e) {
	             	if(mOwnerIncomeInfoList.size() > 0){
						TextView temp = (TextView)mFooterView.findViewById(R.id.more_textview);
						temp.setEnabled(false);
						temp.setText(R.string.data_no_more);
					}else{
						Toast.makeText(QueryInComeActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
					}
				}
	    }
   };
   
   /**
    * A failure only closes the dialog and shows a toast; pageCount is unchanged, so tapping load
    * more asks for the same page again.
    */
   Response.ErrorListener mSubProfitListErrorListenr = new Response.ErrorListener() {
       @Override
       public void onErrorResponse(VolleyError error) {
       	chartProgressDismiss();
           Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
       }
   };
	
	private void obtainSubProfitListData1(String starTime, String endTime, String shanghuid){
		AjaxParams params = new AjaxParams();
    	params.put("token", AccountKeeper.getToken(this));
    	params.put("page", pageCount+"");
    	params.put("pagesize", "20");
    	params.put("starttime", starTime);
    	params.put("endtime", endTime);
    	if(shanghuid != null && !shanghuid.isEmpty()){
    		params.put("shanghuid", shanghuid);
    	}
    	FinalHttp fh = new FinalHttp();
        fh.configTimeout(60*1000);
        fh.post("https://chairserver.example/chair/detailincome.php", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if(mProgressDialog == null){
            		mProgressDialog = UiUtils.buildProgressDialog(QueryInComeActivity.this, null, getString(R.string.loading_data));
            	}else{
            		mProgressDialog.show();
            	}
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                chartProgressDismiss();
                try {
					int size = dataSubProfitJsonParser(json);
					TextView temp = (TextView)mFooterView.findViewById(R.id.more_textview);
					if(size > 0){
						pageCount++;
						temp.setEnabled(true);
						temp.setText(R.string.more_data_loading);
						mBaseAdpater.setData(mOwnerIncomeInfoList);
					}else{
						temp.setEnabled(false);
						temp.setText(R.string.data_no_more);
					}
                } catch (JSONException e) {
                	if(mOwnerIncomeInfoList.size() > 0){
						TextView temp = (TextView)mFooterView.findViewById(R.id.more_textview);
						temp.setEnabled(false);
						temp.setText(R.string.data_no_more);
					}else{
						Toast.makeText(QueryInComeActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
					}
				}
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                chartProgressDismiss();
                Toast.makeText(QueryInComeActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * Appends each data row to mOwnerIncomeInfoList and returns the row count. Returns 0 for null
	 * input or a non-10000 code (after loadMsgToast). Money strings are kept as sent, without
	 * dataFormat.
	 */
	private int dataSubProfitJsonParser(String jsonStr) throws JSONException{
		int length = 0;
		if(jsonStr != null){
			JSONObject result = new JSONObject(jsonStr);
			JSONArray tempObject;
			if(result.getString("code").equals("10000")){
				tempObject = result.getJSONArray("data");
				length = tempObject.length();
				for(int i = 0; i < tempObject.length(); i++){
					JSONObject object = tempObject.getJSONObject(i);
					OwnerIncomeInfo info = new OwnerIncomeInfo();
					info.setTodayMoney(object.getString("todayIcome"));
					info.setTotalMoney(object.getString("totalIncome"));
					info.setYesterdayMoney(object.getString("yesIncome"));
					info.setName(object.getString("name"));
					
					// When the range starts today, each row's yesterday and today values are
					// blanked, as on the total page.
					if(getCurTime("yyyy-MM-dd").equals(mStartTime)){
						info.setYesterdayMoney("");
						info.setTodayMoney("");
					}
					
					info.setId(object.getString("shanghuid"));
					
					mOwnerIncomeInfoList.add(info);
				}
			}else {
				loadMsgToast(result.getString("code"), result.getString("msg"));
			}
		}
		
		return length;
	}
	
	/**
	 * Pager callbacks. Each detail or show handler converts one chart list into ChartDetailData
	 * points (x, then y) and opens a screen with them; totalIncomeListener reloads the total.
	 */
	IncomePagerAdapter.ChartDetailListener mChartDetailListener = new IncomePagerAdapter.ChartDetailListener() {
		
		@Override
		public void areaDetailListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for (int i = 0; i < mAreaIncomeInfoList.size(); i++) {
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAreaIncomeInfoList.get(i).getArea());
				data.setPoint_y(mAreaIncomeInfoList.get(i).getMoney());
				mChartDetailList.add(data);
			}
			
			Intent intent = new Intent(QueryInComeActivity.this, ChartDetailActivity.class);
			// Area points carry type 1; timeDetailListener and avgDetailListener send 2 and 3 for
			// their lists.
			intent.putExtra("type", 1);
			intent.putExtra("detail_list", (Serializable)mChartDetailList);
			startActivity(intent);
		}

		@Override
		public void timeDetailListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for (int i = 0; i < mTimeIncomeInfoList.size(); i++) {
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mTimeIncomeInfoList.get(i).getTime());
				data.setPoint_y(mTimeIncomeInfoList.get(i).getMoney());
				mChartDetailList.add(data);
			}
			
			Intent intent = new Intent(QueryInComeActivity.this, ChartDetailActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("detail_list", (Serializable)mChartDetailList);
			startActivity(intent);
		}

		@Override
		public void avgDetailListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			
			for (int i = 0; i < mAverageChartInfoList.size(); i++) {
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAverageChartInfoList.get(i).getPiont_x());
				data.setPoint_y(mAverageChartInfoList.get(i).getPiont_y());
				mChartDetailList.add(data);
			}
			
			Intent intent = new Intent(QueryInComeActivity.this, ChartDetailActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("detail_list", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void areaChartShowListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for (int i = 0; i < mAreaIncomeInfoList.size(); i++) {
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAreaIncomeInfoList.get(i).getArea());
				data.setPoint_y(mAreaIncomeInfoList.get(i).getMoney());
				// Here the chart kind travels on each point as "1" to "3" instead of as an intent
				// extra.
				data.setType("1");
				mChartDetailList.add(data);
			}
			
			Intent intent = new Intent(QueryInComeActivity.this, ChartShowActivity.class);
			intent.putExtra("list_info", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void timeChartShowListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for (int i = 0; i < mTimeIncomeInfoList.size(); i++) {
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mTimeIncomeInfoList.get(i).getTime());
				data.setPoint_y(mTimeIncomeInfoList.get(i).getMoney());
				data.setType("2");
				mChartDetailList.add(data);
			}
			
			Intent intent = new Intent(QueryInComeActivity.this, ChartShowActivity.class);
			intent.putExtra("list_info", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void avgChartShowListener(Object mObject) {
			List<ChartDetailData> mChartDetailList = new ArrayList<ChartDetailData>();
			for (int i = 0; i < mAverageChartInfoList.size(); i++) {
				ChartDetailData data = new ChartDetailData();
				data.setPoint_x(mAverageChartInfoList.get(i).getPiont_x());
				data.setPoint_y(mAverageChartInfoList.get(i).getPiont_y());
				data.setType("3");
				mChartDetailList.add(data);
			}
			
			Intent intent = new Intent(QueryInComeActivity.this, ChartShowActivity.class);
			intent.putExtra("list_info", (Serializable)mChartDetailList);
			startActivity(intent);
		}
		
		@Override
		public void totalIncomeListener(Object mObject) {
			// A single request, so presetting 3 lets its one response stop the spinner.
			mLoadingIndex = 3;
			obtainTotalIncome(mStartTime, mEndTime, mShanghuID);
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Opens the filter screen with request code 0; its result is handled in onActivityResult.
		case R.id.Toolbar_daily:
			Intent intent = new Intent(this, QueryActivity.class);
	        startActivityForResult(intent, 0);
			break;
		// Tab labels only move the pager; onPageSelected then updates the indicator and lazy-loads
		// the page.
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
		// Load more fetches page pageCount with the current range and merchant filter.
		case R.id.more_textview:
			obtainSubProfitListData(mStartTime, mEndTime, mShanghuID);
			break;
		case R.id.top_but:
			mListView.smoothScrollToPosition(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns a money string into display text. null, empty or the text "null" becomes "0"; values
	 * below 10000 are returned unchanged; larger ones are divided by 10000, printed with two
	 * decimals and given the ten-thousand suffix. Example: "25000" gives 2.5, printed as "2.50"
	 * plus the suffix, while "9999" stays "9999".
	 */
	private String dataFormat(String money){
		if(money == null || money.isEmpty() || money.equals("null")){
			money = "0";
		}else {
			//当数值过大的时候
			float temp = Float.valueOf(money) / 10000f;
			// Empty branch: values below 10000 keep their original string.
			if(temp < 1.0f){
			}else {
				DecimalFormat decimalFormat = new DecimalFormat();
				decimalFormat.applyPattern("0.00");
				money = decimalFormat.format(temp) + "万";
			}
		}
		
		return money;
	}
	
	/**
	 * Keeps the indicator in step with the page and lazy-loads a page that has no data and no
	 * request in flight. The load is posted, so it runs after this callback returns.
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			changeTab(position);
			
			if(position == 0){
				// The total counts as not loaded while its id is still null.
				if(!isLoadTotal && mTotalIncomeData.getId() == null){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Preset to 3 so this lone request's response stops the spinner.
							mLoadingIndex = 3;
							obtainTotalIncome(mStartTime, mEndTime, mShanghuID);
						}
					});
				}
	    	}else if(position == 1){
	    		if(!isLoadChart1 && mAreaIncomeInfoList.size() == 0){
	    			mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mLoadingIndex = 3;
							obtainChartIncome(mStartTime, mEndTime, "1", mShanghuID);
						}
					});
	    		}
	    	}else if(position == 2){
	    		if(!isLoadChart2 && mTimeIncomeInfoList.size() == 0){
	    			mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mLoadingIndex = 3;
					    	obtainChartIncome(mStartTime, mEndTime, "2", mShanghuID);
						}
					});
	    			
		    	}
	    	}else if(position == 3){
	    		if(!isLoadChart3 && mAverageChartInfoList.size() == 0){
	    			mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mLoadingIndex = 3;
					    	obtainChartIncome(mStartTime, mEndTime, "3", mShanghuID);
						}
					});
	    			
		    	}
	    	}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Appends params as ?k=v&k=v with encoded values, in the map's iteration order, which a
	 * HashMap does not fix. Null params give an empty string rather than the bare url.
	 */
	private String getURL(String url,Map<String,String> params){
		String urlStr = "";
		if (params != null) {
			StringBuffer sb = null;
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = toURLEncoded(params.get(key));
				if (sb == null) {
					sb = new StringBuffer();
					sb.append("?");
				} else {
					sb.append("&");
				}

				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
			urlStr = url + sb.toString();
		}
		
		return urlStr;
	}
	
	/**
	 * Encodes with URLEncoder in UTF-8, so spaces become + and the dashes in dates stay as they
	 * are. null, empty or an encoding exception gives "".
	 */
	public String toURLEncoded(String value) {
		String s;
		if (value == null || value.equals("")) {
			s = "";
		} else {

			try {
				s = URLEncoder.encode(new String(value.getBytes(),
						"UTF-8"), "UTF-8");
			} catch (Exception e) {
				s = "";
			}

		}
		return s;
	}
}
