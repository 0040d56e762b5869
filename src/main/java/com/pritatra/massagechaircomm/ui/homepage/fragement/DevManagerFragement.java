/*
 * Shows the merchant's massage chairs in an expandable list, one group per owner name, loaded page
 * by page from a server with pull-to-refresh and a footer button for more. Tapping a device,
 * tapping its secondary action, or pressing add first asks for an admin password. dataVerifyPsw
 * then picks a path by a type code: 0 opens the manager screen, 1 confirms and deletes, and 2
 * opens the add screen. mEquipmentInfoList collects every page, stepCount holds the next page, and
 * mCurEquipmentData carries the tapped device into the verification callback. Every request treats
 * code 10000 as success. Codes 10001 and 10002 finish all activities, turn off auto-login and open
 * LoginActivity. Any other code shows the server's msg.
 */
package com.pritatra.massagechaircomm.ui.homepage.fragement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.api.CommSpMgr;
import com.pritatra.massagechaircomm.global.ActivityManager;
import com.pritatra.massagechaircomm.protocol.EquipmentData;
import com.pritatra.massagechaircomm.protocol.EquipmentListInfo;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommMsgDialog;
import com.pritatra.massagechaircomm.ui.function.AddDeviceActivity;
import com.pritatra.massagechaircomm.ui.function.ManagerModelActivity;
import com.pritatra.massagechaircomm.ui.function.adpater.EquipmentExpandableAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.OnExpandListClickListener;
import com.pritatra.massagechaircomm.ui.function.adpater.SwpipeListViewOnScrollListener;
import com.pritatra.massagechaircomm.ui.homepage.LoginActivity;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevManagerFragement extends Fragment implements View.OnClickListener {

    private View mContentView;
    private ExpandableListView mEquipmentListView;
    private EquipmentExpandableAdapter mEquipmentAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private ProgressDialog mProgressDialog;
    /**
     * Grows across pages and is emptied only by pull-to-refresh or refreshDeviceIfo, so each new
     * page merges into the groups already built.
     */
    private List<EquipmentListInfo> mEquipmentInfoList; //设备组合信息
    private View mFooterView;
    /**
     * Sent as the page parameter. It goes up only after a page parses with data, so an empty or
     * failed page is asked for again on the next load.
     */
    private int stepCount = 0;
    private int mCurGroupPosition = 0;
    /**
     * Set just before AddDeviceActivity is launched. refreshDeviceIfo reloads only while it is
     * set, then clears it.
     */
    private boolean isAddDev = false;
    /**
     * The device from the last child tap. It must be assigned before dataVerifyPsw runs with type
     * 0 or 1, because the type-0 launch and deleteDevice read it from the callback later.
     */
    private EquipmentData mCurEquipmentData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_device, null);
        // The list must exist before dataObtain, and the views must too, because the request's
        // onStart calls mSwipeRefresh.setRefreshing.
        initData();
        initViews();
        dataObtain();
        return mContentView;
    }

    private void initData() {
        mEquipmentInfoList = new ArrayList<EquipmentListInfo>();
        stepCount = 0;
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) mContentView.findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        TextView title = (TextView) toolbar.findViewById(R.id.Toolbar_title);
        title.setText(R.string.home_equipment);
        TextView name = (TextView) mContentView.findViewById(R.id.Text_user);
        name.setText(AccountKeeper.getShanghuName(getActivity()));
        mContentView.findViewById(R.id.btn_add).setOnClickListener(this);
        mSwipeRefresh = (SwipeRefreshLayout) mContentView.findViewById(R.id.main_RefreshLayout);
        //设置进度条的颜色变化
        mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, R.color.gray, android.R.color.holo_blue_dark);
        //设置手动下拉时 的回调
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at page 0 with no groups. The next response therefore
                // counts as a first load and expands group 0, and the footer is enabled again.
                stepCount = 0;
                mEquipmentInfoList.clear();
                resetMoreView();
                dataObtain();
            }
        });

        mEquipmentListView = (ExpandableListView) mContentView.findViewById(R.id.ExpandableListView);
        // A null indicator removes the default expand arrow on groups.
        mEquipmentListView.setGroupIndicator(null);

        // The footer carries the load-more text and the back-to-top button. Both are routed to
        // this fragment's onClick.
        mFooterView = getActivity().getLayoutInflater().inflate(R.layout.loading_layout, null);
        mEquipmentListView.addFooterView(mFooterView);
        mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
        mFooterView.findViewById(R.id.top_but).setOnClickListener(this);
        mEquipmentAdapter = new EquipmentExpandableAdapter(getActivity());
        mEquipmentListView.setAdapter(mEquipmentAdapter);
        mEquipmentListView.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeRefresh));

        // The adapter reports group and child taps through this listener instead of the list's own
        // click callbacks.
        mEquipmentAdapter.setOnExpandListClickListener(mExpandListClickListener);
    }

    OnExpandListClickListener mExpandListClickListener = new OnExpandListClickListener() {
        @Override
        public void onClickGroup(int groupPosition, Object object) {
            // Expansion is toggled by hand here because group taps arrive through the adapter's
            // listener.
            if (mEquipmentListView.isGroupExpanded(groupPosition)) {
                mEquipmentListView.collapseGroup(groupPosition);
            } else {
                mEquipmentListView.expandGroup(groupPosition);
            }
        }

        @Override
        public void onClickChild(int groupPosition, int childPosition, Object object) {
            // Stored before the dialog opens so the type-0 success branch can pass it as the
            // "info" extra.
            mCurEquipmentData = (EquipmentData) object;
            CommEditDialog mDialog = new CommEditDialog(getActivity());
            mDialog.setTitle("管理密码");
            mDialog.setHint("请输入管理密码");
            mDialog.setTransformationMethod();
            mDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                @Override
                public void onSave(String content) {
                    // Type 0: on success, open ManagerModelActivity for the stored device.
                    dataVerifyPsw(content, 0);
                }
            });
            mDialog.show();
        }

        @Override
        public void onClickChildOther(int groupPosition, int childPosition, Object object) {
            // Stored for deleteDevice, which reads its MAC and id after the password check and
            // confirmation.
            mCurEquipmentData = (EquipmentData) object;
            mCurGroupPosition = groupPosition;
            CommEditDialog mDialog = new CommEditDialog(getActivity());
            mDialog.setTitle("管理密码");
            mDialog.setHint("请输入管理密码");
            mDialog.setTransformationMethod();
            mDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                @Override
                public void onSave(String content) {
                    // Type 1: on success, show a delete confirmation.
                    dataVerifyPsw(content, 1);
                }
            });
            mDialog.show();
        }
    };

    /**
     * Posts the token and the typed password with an 8 second timeout. On success it branches on
     * type: 0 opens ManagerModelActivity, 1 asks for confirmation and then calls deleteDevice, and
     * any other value opens AddDeviceActivity. All three callers share the same failure handling.
     */
    private void dataVerifyPsw(String psw, final int type) {
        AjaxParams params = new AjaxParams();
        //传递参数
        params.put("token", AccountKeeper.getToken(getActivity()));
        params.put("password", psw);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(8000);
        String httpUrl = "https://api.example/chair/adminpwd.php";

        fh.post(httpUrl, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // the user has left the screen and the fragment is detached
                if (getActivity() == null) return;
                try {
                    JSONObject result = new JSONObject(json);
                    // getString throws JSONException if "code" is absent, so a reply without it
                    // ends in the data-error toast below.
                    if (result.getString("code").equals("10000")) {
                        if (type == 0) {
                            Intent intent = new Intent(getActivity(), ManagerModelActivity.class);
                            intent.putExtra("info", mCurEquipmentData);
                            startActivity(intent);
                        } else if (type == 1) {
                            CommMsgDialog mDialog = new CommMsgDialog(getActivity());
                            mDialog.setMsg("确定删除此设备？");
                            mDialog.setOnDialogClickListener(new CommMsgDialog.OnCommDialogClickListener() {
                                @Override
                                public void onClickOk() {
                                    deleteDevice();
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            });
                            mDialog.show();
                        } else {
                            // Marked before the launch so a later refreshDeviceIfo call reloads
                            // the list from page 0 and shows the new device.
                            isAddDev = true;
                            Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                            startActivity(intent);
                        }
                    } else if (result.getString("code").equals("10001")
                            || result.getString("code").equals("10002")) {
                        Toast.makeText(getActivity(), R.string.load_timeout, Toast.LENGTH_SHORT).show();
                        // A session-ended reply closes every tracked activity and disables
                        // auto-login. The user must then sign in again through LoginActivity.
                        ActivityManager.getInstance().finishAllActivity();
                        CommSpMgr.setAutoLogin(getActivity(), false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other code shows the server's msg. If msg is missing, that also
                        // falls into the JSONException catch.
                        Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {//数据格式不是json格式
                    Toast.makeText(getActivity(), R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (getActivity() == null) return;
                // A network failure only shows a toast. No state changes, so the user can enter
                // the password again.
                Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing unless the add flow was started. For example, with isAddDev true and three
     * pages loaded, it clears the groups, resets stepCount to 0 and fetches page 0 again.
     */
    public void refreshDeviceIfo() {
        if (isAddDev) {
            isAddDev = false;
            stepCount = 0;
            mEquipmentInfoList.clear();
            resetMoreView();
            dataObtain();
        }
    }

    /** The list starts again from its first page: the footer offers more again. */
    private void resetMoreView() {
        // Undoes the disabled "no more" state that dataObtain sets once the list runs out.
        TextView moreView = (TextView) mFooterView.findViewById(R.id.more_textview);
        moreView.setText(R.string.more_data_loading);
        moreView.setEnabled(true);
    }

    /**
     * Posts the token plus the MAC address and id of mCurEquipmentData. On success it edits the
     * local list instead of reloading it.
     */
    private void deleteDevice() {
        AjaxParams params = new AjaxParams();
        //传递参数
        params.put("token", AccountKeeper.getToken(getActivity()));
        params.put("macaddr", mCurEquipmentData.getmEquipmentMac());
        params.put("macid", mCurEquipmentData.getmEquipmentId());

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(8000);
        String httpUrl = "https://api.example/chair/deleteChair.php";

        fh.post(httpUrl, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog is kept in a field so either callback can dismiss it and set
                // it to null, which prevents a second dismiss.
                mProgressDialog = UiUtils.buildProgressDialog(getActivity(), null, //
                        getString(R.string.loading_data));
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (getActivity() == null) return;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    if (result.getString("code").equals("10000")) {
                        // Finds the first group holding a device whose MAC ends with the deleted
                        // device's MAC, then removes mCurEquipmentData from that group's list. The
                        // inner break runs right after the removal, so the for-each never steps on
                        // after the change. A group left with no devices stays in the list.
                        for (EquipmentListInfo info : mEquipmentInfoList) {
                            boolean flag = false;
                            for (EquipmentData data : info.getmEquipmentList()) {
                                if (data.getmEquipmentMac().endsWith(mCurEquipmentData.getmEquipmentMac())) {
                                    info.getmEquipmentList().remove(mCurEquipmentData);
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag) break;
                        }
                        // Passes the edited list to the adapter so the removed row disappears.
                        mEquipmentAdapter.setGroupData(mEquipmentInfoList);
                        Toast.makeText(getActivity(), R.string.delete_device_succ, Toast.LENGTH_SHORT).show();
                    } else if (result.getString("code").equals("10001")
                            || result.getString("code").equals("10002")) {
                        Toast.makeText(getActivity(), R.string.load_timeout, Toast.LENGTH_SHORT).show();
                        ActivityManager.getInstance().finishAllActivity();
                        CommSpMgr.setAutoLogin(getActivity(), false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {//数据格式不是json格式
                    // A reply that cannot be parsed is reported as a delete failure.
                    Toast.makeText(getActivity(), R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (getActivity() == null) return;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // A network failure leaves the local list unchanged.
                Toast.makeText(getActivity(), R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the token and page=stepCount with a 60 second timeout. It serves the first load,
     * pull-to-refresh, refreshDeviceIfo and the footer's more button.
     */
    private void dataObtain() {
        AjaxParams params = new AjaxParams();
        //传递参数
        params.put("token", AccountKeeper.getToken(getActivity()));
        params.put("page", "" + stepCount);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        String httpUrl = "https://api.example/chair/chairlist.php";

        fh.post(httpUrl, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The refresh spinner shows for every load, including loads started from the
                // footer.
                mSwipeRefresh.setRefreshing(true);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (getActivity() == null) return;
                boolean firstLoad;
                try {
                    // Checked before parsing, because dataJsonParser appends to the list.
                    if (mEquipmentInfoList.size() == 0) {
                        firstLoad = true;
                    } else {
                        firstLoad = false;
                    }
                    if (dataJsonParser(json)) {
                        mEquipmentAdapter.setGroupData(mEquipmentInfoList);
                        if (firstLoad) {
                            // Only the first page expands group 0. For example, an empty list plus
                            // a page with three devices under two names gives two groups with
                            // group 0 open, and stepCount becomes 1.
                            mEquipmentListView.expandGroup(0);
                        }
                        // Advanced only when the parser returns true, meaning code 10000 with a
                        // non-empty data array.
                        stepCount++;
                    }
                } catch (JSONException e) {//数据格式不是json格式
                    // A parse error after data has loaded is taken as the end of the list: the
                    // footer is disabled and shows "no more". With no data at all, it is shown as
                    // a data error instead.
                    if (mEquipmentInfoList.size() > 0) {
                        TextView temp = (TextView) mFooterView.findViewById(R.id.more_textview);
                        temp.setEnabled(false);
                        temp.setText(R.string.data_no_more);
                    } else {
                        Toast.makeText(getActivity(), R.string.data_error_spase, Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached on both success outcomes, so the spinner always stops once a reply
                // arrives.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (getActivity() == null) return;
                // The page is not advanced, so the next more tap or refresh asks for the same page
                // again.
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only for code 10000 with a non-empty data array. It merges each record into the
     * group whose user name equals the record's name, or adds a new group. An empty array shows
     * msg and returns false. A record missing any of name, macaddr, address or macid throws and
     * aborts parsing partway through.
     */
    private boolean dataJsonParser(String jsonStr) throws JSONException {
        boolean ret = false;

        JSONObject result = new JSONObject(jsonStr);
        if (result.getString("code").equals("10000")) {
            JSONArray tempObjectList = result.getJSONArray("data");

            // Tells whether the current record joined an existing group. It is cleared at the end
            // of each record.
            boolean isFlag = false; //是否存在用户名

            if (tempObjectList.length() == 0) {
                Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                for (int j = 0; j < tempObjectList.length(); j++) {
                    JSONObject temp = tempObjectList.getJSONObject(j);
                    // Linear search by name. It also sees groups added earlier in this same
                    // response. For example, with existing group A and records A, B, B, the first
                    // goes into A, B creates a group, and the second B joins it.
                    for (int k = 0; k < mEquipmentInfoList.size(); k++) {
                        if (temp.getString("name").equals(mEquipmentInfoList.get(k).getUserName())) {
                            List<EquipmentData> mList = new ArrayList<EquipmentData>();
                            EquipmentData data = new EquipmentData();
                            data.setmEquipmentMac(temp.getString("macaddr"));
                            data.setmEquipmentAddr(temp.getString("address"));
                            data.setTmEquipmentOwner(temp.getString("name"));
                            data.setmEquipmentId(temp.getString("macid"));
                            mList.add(data);
                            mEquipmentInfoList.get(k).addEquipmentData(data);

                            isFlag = true;
                            break;
                        }
                    }
                    // No group matched, so a new one is created holding this device, named after
                    // the record.
                    if (!isFlag) {
                        EquipmentListInfo info = new EquipmentListInfo();
                        List<EquipmentData> mRefundList = new ArrayList<EquipmentData>();
                        info.setmEquipmentList(mRefundList);

                        EquipmentData data = new EquipmentData();
                        data.setmEquipmentMac(temp.getString("macaddr"));
                        data.setmEquipmentAddr(temp.getString("address"));
                        data.setTmEquipmentOwner(temp.getString("name"));
                        data.setmEquipmentId(temp.getString("macid"));

                        info.getmEquipmentList().add(data);
                        info.setUserName(temp.getString("name"));
                        mEquipmentInfoList.add(info);
                    } else {
                        // Cleared so the next record starts unmatched.
                        isFlag = false;
                    }
                }
                ret = true;
            }
        } else if (result.getString("code").equals("10001")
                || result.getString("code").equals("10002")) {
            // Session-ended handling, the same as in the other callbacks. It returns false, so
            // stepCount stays unchanged.
            Toast.makeText(getActivity(), R.string.load_timeout, Toast.LENGTH_SHORT).show();
            ActivityManager.getInstance().finishAllActivity();
            CommSpMgr.setAutoLogin(getActivity(), false);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        // Handles the add button and the two footer buttons registered in initViews.
        switch (v.getId()) {
            case R.id.btn_add:
                final CommEditDialog mDialog = new CommEditDialog(getActivity());
                mDialog.setTitle("管理密码");
                mDialog.setHint("请输入管理密码");
                mDialog.setTransformationMethod();
                mDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                    @Override
                    public void onSave(String content) {
                        // Type 2 falls into the final branch of dataVerifyPsw and opens
                        // AddDeviceActivity.
                        dataVerifyPsw(content, 2);
                    }
                });
                mDialog.show();
                break;
            case R.id.more_textview:
                // stepCount already points at the next page, because each successful load advanced
                // it.
                dataObtain();
                break;
            case R.id.top_but:
                // Scrolls back to the first row of the list.
                mEquipmentListView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
