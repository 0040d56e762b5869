/*
 * Shows a paged list of records fetched from the chair server, with pull-to-refresh and a list
 * footer that either loads the next page or scrolls back to the top. Both request paths post the
 * page number and the stored account token, parse the JSON reply into the shared
 * mWarnDailyDataList and hand that list to the adapter. A refresh clears the list before parsing,
 * while a footer load appends to it. stepCount holds the next page to request and advances only
 * after a reply carrying the success code.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.protocol.WarnDailyData;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.function.adpater.SwpipeListViewOnScrollListener;
import com.pritatra.massagechaircomm.ui.function.adpater.WarmDailyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyActivity extends BaseActivity implements View.OnClickListener {

    private ListView mDailyListView;
    private WarmDailyBaseAdapter mDailyAdpater;
    /**
     * The footer holds both the load-more text and the back-to-top button, and it is added to the
     * list before setAdapter is called.
     */
    private View mDailyListFooterView;//加载更多//返回顶部栏
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * One list is shared by both request paths and handed to the adapter on each successful load;
     * it is created in initData, so that must run before any request.
     */
    private List<WarnDailyData> mWarnDailyDataList;
    /**
     * This is the next page to request. initData overwrites the initial value with 0 before the
     * first request, so page 0 is fetched first. Each successful parse adds one: page 0 succeeds
     * giving 1, then "more" asks for page 1 and success gives 2.
     */
    private int stepCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);

        // The order matters because dataObtain's callbacks use mSwipeRefresh, the adapter and the
        // list, which must all exist before the request starts.
        initTitle();
        initViews();
        initData();
        dataObtain(stepCount);
    }

    private void initData() {
        stepCount = 0;
        mWarnDailyDataList = new ArrayList<WarnDailyData>();
    }

    private void initViews() {
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.main_RefreshLayout);
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                R.color.gray, android.R.color.holo_blue_dark);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts paging from page 0 and replaces the list rather than appending
                // to it.
                mSwipeRefresh.setRefreshing(true);
                stepCount = 0;
                refreshdataObtain(stepCount);
            }
        });
        mDailyListView = (ListView)findViewById(R.id.ListView_daily);
        // The footer is inflated without a parent because the ListView attaches it itself through
        // addFooterView.
        mDailyListFooterView= getLayoutInflater().inflate(R.layout.loading_layout, null);
        mDailyListView.addFooterView(mDailyListFooterView);
        mDailyListFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
        mDailyListFooterView.findViewById(R.id.top_but).setOnClickListener(this);
        mDailyAdpater = new WarmDailyBaseAdapter(this);
        mDailyListView.setAdapter(mDailyAdpater);
        mDailyListView.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeRefresh));
    }

    /**
     * This method differs from dataObtain only in clearing the shared list on success before
     * parsing, so the reply replaces the rows instead of adding to them.
     */
    private void refreshdataObtain(int pageNUm) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("page", String.valueOf(pageNUm));
        ajaxParams.put("token", AccountKeeper.getToken(this));
        FinalHttp fh = new FinalHttp();
        // The timeout is given in milliseconds, so this is 60 seconds.
        fh.configTimeout(60 * 1000);
        fh.post("https://chairserver.example/chair/alarm.php", ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                mSwipeRefresh.setRefreshing(true);
                // The layout stays disabled while the request runs, so no second pull can start
                // another reload until onSuccess or onFailure enables it again.
                mSwipeRefresh.setEnabled(false);

            }
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // If parsing then throws partway, the list keeps only the rows parsed before the
                // error, and the adapter is not given the list.
                mWarnDailyDataList.clear();
                try {
                    if(dataJsonParser(s)){
                        mDailyAdpater.setData(mWarnDailyDataList);
                        // The page advances only when the reply's code matched; an error code
                        // leaves stepCount unchanged.
                        stepCount++;
                    }
                } catch (JSONException e) {
                    // This toast covers a malformed reply or an element missing one of the
                    // expected fields.
                    Toast.makeText(DailyActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(true);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(true);
                Toast.makeText(DailyActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void initTitle() {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
        ImageView back =  (ImageView)toolbar.findViewById(R.id.Toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)  toolbar.findViewById(R.id.Toolbar_title);
        title.setText(R.string.home_daily);
    }

    /**
     * This method loads the given page and appends its rows to whatever the list already holds;
     * the footer's "more" button uses it with stepCount.
     */
    private void dataObtain(int pageNum) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("page", String.valueOf(pageNum));
        ajaxParams.put("token", AccountKeeper.getToken(this));
        final FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post("https://chairserver.example/chair/alarm.php", ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                mSwipeRefresh.setRefreshing(true);
                mSwipeRefresh.setEnabled(false);

            }
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    if(dataJsonParser(s)) {
                        mDailyAdpater.setData(mWarnDailyDataList);
                        stepCount++;
                    }
                } catch (JSONException e) {
                    Toast.makeText(DailyActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(true);
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(true);
                Toast.makeText(DailyActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });

    }
    //json解析
    private boolean dataJsonParser(String str)throws JSONException{
        boolean toLoadUI = false;
        if (str != null) {
            JSONObject rsltObj = new JSONObject(str);
            if (rsltObj.getString("code").equals("10000")) {
                JSONArray tempObjectList = rsltObj.getJSONArray("data");
                for (int i = 0; i < tempObjectList.length(); i++) {
                    WarnDailyData info = new WarnDailyData();
                    JSONObject tempObject = tempObjectList.getJSONObject(i);
                    info.setMacaddr(tempObject.getString("macaddr"));
                    info.setTypeDes(tempObject.getString("state"));
                    info.setName(tempObject.getString("name"));
                    mWarnDailyDataList.add(info);
                }
                // An empty "data" array still returns true, so the page counter advances even when
                // no rows arrive.
                toLoadUI = true;
            } else {
                loadMsgToast(rsltObj.getString("code"), rsltObj.getString("msg"));
            }
        }
        return toLoadUI;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.top_but){
            mDailyListView.smoothScrollToPosition(0);
        }else if (view.getId() == R.id.more_textview){
            // The callback's onStart also sets refreshing and disables pull, so a footer load
            // blocks pulls until it finishes.
            mSwipeRefresh.setRefreshing(true);
            dataObtain(stepCount);
        }
    }
}
