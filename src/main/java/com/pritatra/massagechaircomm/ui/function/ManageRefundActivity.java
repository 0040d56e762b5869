/*
 * Shows a paged list of refundable payment records, grouped by the "name" field of each record in
 * an expandable list, and lets the user refund a record after entering a management password or
 * refund manually by typing a transaction id and amount. dataObtain posts the page index held in
 * stepCount, dataJsonParser merges the returned rows into mRefundInfoList, and the adapter is then
 * handed the whole list. stepCount advances only when a page brings rows; the footer button asks
 * for the next page and a swipe refresh resets to page 0. Clicking a child row stores it in
 * mRefundData, which RefundHandler's success callback uses to mark that row refunded. Every
 * request shares the single mProgressDialog field, which createProgressDilog toggles.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.protocol.RefundData;
import com.pritatra.massagechaircomm.protocol.RefundListInfo;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommSuccDialog;
import com.pritatra.massagechaircomm.ui.commdialog.ManualRefuseDialog;
import com.pritatra.massagechaircomm.ui.function.adpater.OnExpandListClickListener;
import com.pritatra.massagechaircomm.ui.function.adpater.RefuseExpandableListAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.SwpipeListViewOnScrollListener;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className ManageRefundActivity
 * @functions 管理流水
 */

public class ManageRefundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the next page to request. It starts at 0, is reset to 0 by a swipe refresh, and is
     * raised by one only after a page that brought at least one row.
     */
    private int stepCount = 0;
    private ExpandableListView mRefundListView;
    private RefuseExpandableListAdapter mRefuseExpandableAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private View mFooterView;
    /**
     * Groups shown by the adapter, one per distinct "name"; later pages are merged into this same
     * list rather than replacing it.
     */
    private List<RefundListInfo> mRefundInfoList;
    /**
     * Null whenever no progress dialog is open. Every callback sets it back to null after
     * dismissing it, so that createProgressDilog's null check stays accurate.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Row picked by the last child click. Refund callbacks read and change it after the network
     * reply, so it must stay the same object that the adapter holds.
     */
    private RefundData mRefundData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        // initData runs first so that the list and the page index exist before initViews starts
        // the first request and installs the refresh listener that clears the list.
        initData();
        initViews();
    }

    /**
     * Prepares an empty group list and page index 0, which initViews' first dataObtain call relies
     * on.
     */
    private void initData() {
        mRefundInfoList = new ArrayList<RefundListInfo>();
        stepCount = 0;
    }

    /**
     * Wires the toolbar, the swipe refresh, the list with its footer and the adapter, then opens
     * the loading dialog and requests page 0.
     */
    private void initViews() {
        //设置toolbar标题
        Toolbar toolbar = ((Toolbar) findViewById(R.id.Toolbar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        ((TextView)toolbar.findViewById(R.id.Toolbar_title)).setText(R.string.home_refund);

        //设置用户名称
        TextView name = (TextView) findViewById(R.id.Text_user);
        name.setText(AccountKeeper.getShanghuName(this));

        //手动退款
        findViewById(R.id.btn_add).setOnClickListener(this);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.main_RefreshLayout);
        // Set up the colors
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                R.color.gray,
                android.R.color.holo_blue_dark);
        // Set up the Listener
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over from page 0 with an empty list, so the next reply counts
                // as a first load and expands group 0 again.
                stepCount = 0;
                mRefundInfoList.clear();
                // The footer may have been disabled and set to "no more data" by an earlier empty
                // page, so it is enabled again here.
                TextView temp = (TextView) mFooterView.findViewById(R.id.more_textview);
                temp.setEnabled(true);
                temp.setText(R.string.more_data_loading);
                dataObtain(stepCount);
            }
        });

        mRefundListView = (ExpandableListView)findViewById(R.id.ExpandableListView);
        mRefundListView.setGroupIndicator(null);

        // The footer holds the "load more" text and the back-to-top button, both handled by this
        // activity's onClick.
        mFooterView = getLayoutInflater().inflate(R.layout.loading_layout, null);
        // On older Android versions a footer has to be added before setAdapter is called, which is
        // the order kept here.
        mRefundListView.addFooterView(mFooterView);
        mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
        mFooterView.findViewById(R.id.top_but).setOnClickListener(this);

        //创建Adapter
        mRefuseExpandableAdapter = new RefuseExpandableListAdapter(this);
        mRefundListView.setAdapter(mRefuseExpandableAdapter);
        //点击退款
        mRefuseExpandableAdapter.setOnExpandListClickListener(mExpandListClickListener);
        //上下拉刷新与列表View拉动时的监听
        mRefundListView.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeRefresh));
        //显示进度提示
        createProgressDilog();
        // mProgressDialog is still null at this point, so the createProgressDilog call just before
        // this one opens the dialog, and dataObtain's callbacks close it.
        dataObtain(stepCount);
    }

    /**
     * Works as a toggle. If no dialog is open it builds one and posts a 60000 ms (one minute)
     * timeout; if one is open it dismisses it and clears the field. A caller therefore gets a new
     * dialog only when none is showing.
     */
    private void createProgressDilog(){
        //提示框对象
        if (mProgressDialog == null) {
            mProgressDialog = UiUtils.buildProgressDialog(this, null, getString(R.string.loading_data));
            //1分钟后如果没有响应则让它消失
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timeout reads the field when it fires, so after one minute it closes
                    // whatever dialog the field holds at that moment, and does nothing if the
                    // field is null.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            }, 60000);
        } else {
            // A second call while a dialog is showing closes it instead of stacking a new one.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /***
     * 修改密码 上传数据
     */
    private void modefyPswHandler(String type,final String oldPsw, final String newPsw) {
        // Sends the old and new password together with the type flag. If the server returns code
        // "10000", refundHandle runs with the new password; any other code is shown through
        // loadMsgToast.
        AjaxParams params = new AjaxParams();
        params.put("token", AccountKeeper.getToken(this));
        params.put("password", oldPsw);
        params.put("newpassword", newPsw);
        params.put("isadminpwd", type);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post("https://api.chair-service.example/chair/password.php", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    JSONObject result = new JSONObject(json);
                    if (result.getString("code").equals("10000")) {
                        refundHandle(newPsw);
                    } else {
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(ManageRefundActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ManageRefundActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 验证管理密码
     *
     * @param psw
     */
    private void dataVerifyPsw(final String psw,int type) {
        // Asks the server to check the management password. If the server returns code "10000",
        // RefundHandler runs with that password and the id and amount of the record in
        // mRefundData, so mRefundData must be set before this is called.
        AjaxParams params = new AjaxParams();
        params.put("token", AccountKeeper.getToken(this));
        params.put("password", psw);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post("https://api.chair-service.example/chair/adminpwd.php", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try {
                    JSONObject result = new JSONObject(json);
                    if (result.getString("code").equals("10000")) {
                        RefundHandler(psw,mRefundData.getTransaction_id(),mRefundData.getMoney());
                    } else {
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(ManageRefundActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(ManageRefundActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 退款操作
     */
    private void refundHandle(final String psw) {
        // Chooses the endpoint from the payment type of mRefundData: "1" is WeChat Pay, "2" is
        // Alipay and "3" is points. getParams uses the same switch to choose the fields to send.
        AjaxParams params = getParams(psw);
        String url = "";
        switch (mRefundData.getType()) {
            case "1":
                //微信退款
                url = "https://api.chair-service.example/chair/doRefundWxPay.php";
                break;
            case "2":
                //支付宝退款
                url = "https://api.chair-service.example/chair/doRefundAlipay.php";
                break;
            case "3":
                //积分退款
                url = "https://api.chair-service.example/chair/doPointRefund.php";
                break;
        }
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Because createProgressDilog toggles, this opens a dialog only if none is already
                // open.
                createProgressDilog();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    if (result.getString("code").equals("10000")) {
                        // Marks the stored row itself, and notifyDataSetChanged makes the adapter
                        // redraw it as refunded without a reload.
                        mRefundData.setRefundFlag(true);
                        mRefuseExpandableAdapter.notifyDataSetChanged();
                        //显示成功提示框
                        CommSuccDialog dialog = new CommSuccDialog(ManageRefundActivity.this);
                        dialog.show();
                    } else {
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(ManageRefundActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                Toast.makeText(ManageRefundActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Always sends the token. Types "1" and "2" also send the password, the transaction id and the
     * refund amount from mRefundData. Type "3" sends the password and the id but no amount. Any
     * other type adds nothing beyond the token.
     */
    private AjaxParams getParams(String psw){
        AjaxParams params = new AjaxParams();
        params.put("token", AccountKeeper.getToken(this));
        switch (mRefundData.getType()) {
            case "1":
                //微信退款
                params.put("pwd", psw);
                params.put("transaction_id", mRefundData.getTransaction_id());
                params.put("refund_fee", mRefundData.getMoney());
                break;
            case "2":
                //支付宝退款
                params.put("pwd", psw);
                params.put("transaction_id", mRefundData.getTransaction_id());
                params.put("refund_fee", mRefundData.getMoney());
                break;
            case "3":
                //积分退款
                params.put("pwd", psw);
                params.put("transaction_id", mRefundData.getTransaction_id());
                break;
        }
        return params;
    }

    /**
     * 数据获取 请求  page  pagesize starttime
     * @param page
     */
    private void dataObtain(final int page) {
        // Requests one page of 20 records. The page number is 0-based and comes from stepCount.
        AjaxParams params = new AjaxParams();
        params.put("page", String.valueOf(page));
        params.put("token", AccountKeeper.getToken(this));
        params.put("pagesize", "20");
        params.put("starttime", "");

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post("https://api.chair-service.example/chair/refund.php", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the refresh spinner for every load, including the footer "more" button.
                // Each outcome below turns it off again.
                mSwipeRefresh.setRefreshing(true);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    TextView temp =(TextView) mFooterView.findViewById(R.id.more_textview);
                    // Read before parsing: an empty list means this is the first page since start
                    // or refresh, so group 0 is expanded after the data is set.
                    boolean firstLoad = mRefundInfoList.size() == 0;
                    //解析数据
                    int flag = dataJsonParser(json);
                    // The parser returns 1 if rows were merged, 0 if the server returned an empty
                    // page, and -1 if the server code was not "10000" (in that case the parser has
                    // already shown the message).
                    if (flag > 0) {
                        mRefuseExpandableAdapter.setGroupData(mRefundInfoList);
                        if (firstLoad) {
                            mRefundListView.expandGroup(0);
                        }
                        // The index advances only here. For example, page 0 with 20 rows sets
                        // stepCount to 1, and the next "more" tap requests page 1.
                        stepCount++;
                        mSwipeRefresh.setRefreshing(false);
                    } else if (flag == 0) {
                        mSwipeRefresh.setRefreshing(false);
                        temp.setEnabled(false);
                        temp.setText(R.string.data_no_more);
                    } else {
                        mSwipeRefresh.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    mSwipeRefresh.setRefreshing(false);
                    Toast.makeText(ManageRefundActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(ManageRefundActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析退款列表数据
     *
     * @param jsonStr
     */
    private int dataJsonParser(String jsonStr) throws JSONException {
        // Each row in "data" is added to the group whose name equals the row's "name", and a new
        // group is appended when no group has that name. For example, rows with names A, B, A
        // produce two groups, A with two records and B with one. A missing required key such as
        // "time" or "des" throws JSONException, and the caller reports it with a toast.
        int flag = -1;
        JSONObject result = new JSONObject(jsonStr);
        if (result.getString("code").equals("10000")) {
            JSONArray tempObjectList = result.getJSONArray("data");
            boolean isFlag = false;
            if (tempObjectList == null || tempObjectList.length() == 0) {
                flag = 0;//没数据了
            } else {
                for (int i = 0; i < tempObjectList.length(); i++) {
                    JSONObject temp = tempObjectList.getJSONObject(i);
                    // Groups are searched one by one, so rows with the same name land in one group
                    // across pages as well.
                    for (int j = 0; j < mRefundInfoList.size(); j++) {
                        //如果已经有相同的商户上来的数据
                        if (temp.getString("name").equals(mRefundInfoList.get(j).getName())) {
                            List<RefundData> mRefundList = new ArrayList<RefundData>();
                            RefundData data = new RefundData();
                            data.setTime(temp.getString("time"));
                            data.setMacaddr(temp.getString("macid"));
                            data.setMoney(temp.getString("money"));
                            data.setTransaction_id(temp.getString("transaction_id"));
                            data.setRefund(temp.getString("isRefund"));
                            // "paytype" and "paydesc" may be absent. In that case the type stays
                            // unset, and refundHandle and getParams, which switch on it, match
                            // none of their cases.
                            if (temp.has("paytype")) {
                                data.setType(temp.getString("paytype"));
                            }
                            if (temp.has("paydesc")) {
                                data.setPaydesc(temp.getString("paydesc"));
                            }
                            data.setDesc(temp.getString("des"));
                            data.setRefundFlag(false);
                            mRefundList.add(data);
                            mRefundInfoList.get(j).addRefundItem(data);
                            isFlag = true;
                            break;
                        }
                    }
                    if (!isFlag) {
                        RefundListInfo info = new RefundListInfo();
                        List<RefundData> mRefundList = new ArrayList<RefundData>();
                        info.setmRefundList(mRefundList);
                        RefundData data = new RefundData();
                        data.setTime(temp.getString("time"));
                        data.setMacaddr(temp.getString("macid"));
                        data.setMoney(temp.getString("money"));
                        data.setTransaction_id(temp.getString("transaction_id"));
                        data.setRefund(temp.getString("isRefund"));
                        if (temp.has("paytype")) {
                            data.setType(temp.getString("paytype"));
                        }
                        if (temp.has("paydesc")) {
                            data.setPaydesc(temp.getString("paydesc"));
                        }
                        data.setDesc(temp.getString("des"));
                        info.getmRefundList().add(data);
                        info.setName(temp.getString("name"));
                        mRefundInfoList.add(info);
                    } else {
                        isFlag = false;
                    }
                }
                // Returns 1 once every row has been merged, even if all of them joined groups that
                // already existed.
                flag = 1;
            }
        } else {
            // Shows the server's code and message. The flag stays -1, so the caller only stops the
            // spinner.
            loadMsgToast(result.getString("code"), result.getString("msg"));
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Routes the footer "more" text, the footer back-to-top button and the manual refund
        // button. "More" requests the page in stepCount, which was already advanced after the last
        // non-empty page.
        switch (v.getId()) {
            case R.id.more_textview:
                dataObtain(stepCount);
                break;
            case R.id.top_but:
                mRefundListView.smoothScrollToPosition(0);
                break;
            case R.id.btn_add:
                manualRefund();
                break;
        }
    }

    //手动退款
    private void manualRefund(){
        // Opens a dialog for a password, a transaction id and an amount, and passes them straight
        // to RefundHandler. A record does not need to be selected first.
        ManualRefuseDialog mDialog = new ManualRefuseDialog(ManageRefundActivity.this);
        mDialog.setOnEditListener(new ManualRefuseDialog.OnSaveContentListener() {
            @Override
            public void onSave(String psw, String model, String money) {
                RefundHandler(psw,model,money);
            }
        });
        mDialog.show();
    }

    /**
     * Posts a refund for the given transaction id and amount with the entered password. On code
     * "10000" it shows the success dialog, and it marks the selected row only when that row's
     * transaction id equals id. For example, a manual refund of a listed record's id also updates
     * that record in the list, while an id that no row has changes nothing in the list.
     */
    private void RefundHandler(String psw, String id, String money){
        AjaxParams params = new AjaxParams();
        params.put("token", AccountKeeper.getToken(this));
        params.put("pwd",psw);
        params.put("transaction_id",id);
        params.put("refund_fee",money);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60 * 1000);
        fh.post("https://api.chair-service.example/chair/doRefundTransaction.php", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                createProgressDilog();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    if (result.getString("code").equals("10000")) {
                        // Guards against mRefundData being null when a manual refund runs before
                        // any row has been clicked.
                        if (mRefundData != null && mRefundData.getTransaction_id().equals(id)) {
                            mRefundData.setRefundFlag(true);
                            mRefuseExpandableAdapter.notifyDataSetChanged();
                        }
                        //显示成功提示框
                        CommSuccDialog dialog = new CommSuccDialog(ManageRefundActivity.this);
                        dialog.show();
                    } else {
                        loadMsgToast(result.getString("code"), result.getString("msg"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(ManageRefundActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                Toast.makeText(ManageRefundActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles adapter clicks. A group click flips its expanded state. A child click selects that
     * record and asks for the management password.
     */
    OnExpandListClickListener mExpandListClickListener = new OnExpandListClickListener() {
        @Override
        public void onClickGroup(int groupPosition, Object object) {
            if (mRefundListView.isGroupExpanded(groupPosition)) {
                mRefundListView.collapseGroup(groupPosition);
            } else {
                mRefundListView.expandGroup(groupPosition);
            }
        }

        @Override
        public void onClickChild(final int groupPosition, final int childPosition, final Object object) {
            // Stored before the dialog opens. The save callback reads the field when the user
            // confirms, so it refunds the row clicked last.
            mRefundData = (RefundData)object;
            //创建输入框
            CommEditDialog mDialog = new CommEditDialog(ManageRefundActivity.this);
            mDialog.setTitle("管理密码");
            mDialog.setHint("请输入管理密码");
            // Hides the typed characters, since the dialog is used to enter a password.
            mDialog.setTransformationMethod();
            // The entered text is used directly as the refund password, and RefundHandler sends it
            // to the server, which checks it.
            mDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                @Override
                public void onSave(String content) {
                    //退款
                    RefundHandler(content,mRefundData.getTransaction_id(),mRefundData.getMoney());

                }
            });
            mDialog.show();

        }

        // No action for other child clicks.
        @Override
        public void onClickChildOther(int groupPosition, int childPosition, Object object) {
        }
    };
}
