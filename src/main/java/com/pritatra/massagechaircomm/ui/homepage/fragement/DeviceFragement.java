/*
 * Shows the merchant's device list, fetched page by page from a remote chair-list endpoint, with
 * pull-to-refresh and a load-more footer, and puts a management-password check in front of device
 * settings, deletion and adding a device. onCreateView resets the list and page counter, builds
 * the views and requests page 0. Each parsed response is appended to mEquipmentInfoList, pushed to
 * the adapter, and advances stepCount so the footer asks for the next page. The adapter callbacks
 * and the add button each open a password dialog whose input goes to dataVerifyPsw, with a type
 * that picks what runs once the server answers code "10000". mCurEquipmentData carries the chosen
 * device from those callbacks to ManagerModelActivity or deleteDevice. In any request, code
 * "10001" or "10002" closes every activity and returns to login.
 */
package com.pritatra.massagechaircomm.ui.homepage.fragement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.api.CommSpMgr;
import com.pritatra.massagechaircomm.global.ActivityManager;
import com.pritatra.massagechaircomm.protocol.EquipmentData;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog.OnSaveContentListener;
import com.pritatra.massagechaircomm.ui.commdialog.CommMsgDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommMsgDialog.OnCommDialogClickListener;
import com.pritatra.massagechaircomm.ui.function.AddDeviceActivity;
import com.pritatra.massagechaircomm.ui.function.ManagerModelActivity;
import com.pritatra.massagechaircomm.ui.function.adpater.EquipmentBaseAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.EquipmentBaseAdapter.EquipmentOnClickListener;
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

/*
 * 描述：设备管理
 */
public class DeviceFragement extends Fragment implements OnClickListener {
	private View mContentView;

	/**
	 * Footer row holding the load-more and back-to-top buttons, both handled by onClick.
	 */
	private View mFooterView;

	// 设备列表
	private ListView mEquipmentListView;

	/**
	 * Spinner state is driven by dataObtain: it is set refreshing in onStart and cleared on
	 * success or failure.
	 */
	private SwipeRefreshLayout mSwipeRefresh;

	// list界面适配器
	private EquipmentBaseAdapter mEquipmentAdapter;

	//设备数据
	private List<EquipmentData> mEquipmentInfoList;

	/**
	 * Only deleteDevice sets this, when its request starts, and clears it again when the request
	 * ends.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Device picked in the latest settings or delete callback; read later by dataVerifyPsw type 0
	 * and deleteDevice after their async steps.
	 */
	private EquipmentData mCurEquipmentData;
	
	//页面步数
	private int stepCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not resolved against a
		// container.
		mContentView = inflater.inflate(R.layout.fragment_device, null);

		// initData and initViews must run before dataObtain, whose callback appends to the list
		// and pushes it to the adapter.
		initData();
		initViews();
		dataObtain(stepCount);
		return mContentView;
	}

	
	private void initData() {
		mEquipmentInfoList = new ArrayList<EquipmentData>();
		stepCount = 0;
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) mContentView.findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back navigation closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

		TextView titleText = (TextView) toolbar
				.findViewById(R.id.Toolbar_title);
		titleText.setText(R.string.home_equipment);

		TextView name = (TextView) mContentView.findViewById(R.id.Text_user);
		// Shows the stored merchant name next to the title.
		name.setText(AccountKeeper.getShanghuName(getActivity()));

		mContentView.findViewById(R.id.btn_add).setOnClickListener(this);

		mSwipeRefresh = (SwipeRefreshLayout) mContentView
				.findViewById(R.id.main_RefreshLayout);
		mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				R.color.gray, android.R.color.holo_blue_dark);
		mSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 0 and empties the list first, so the next response
				// replaces the contents rather than appending to them.
				stepCount = 0;
				mEquipmentInfoList.clear();
				dataObtain(stepCount);
			}
		});

		mEquipmentListView = (ListView) mContentView
				.findViewById(R.id.ExpandableListView);

		mFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.loading_layout, null);
		// Footer added before setAdapter, which older ListView versions require for footers.
		mEquipmentListView.addFooterView(mFooterView);
		mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
		mFooterView.findViewById(R.id.top_but).setOnClickListener(this);

		mEquipmentAdapter = new EquipmentBaseAdapter(getActivity());
		mEquipmentListView.setAdapter(mEquipmentAdapter);
		// Scroll listener is given the refresh layout so it can coordinate pull-to-refresh with
		// list scrolling.
		mEquipmentListView
				.setOnScrollListener(new SwpipeListViewOnScrollListener(
						mSwipeRefresh));

		// Routes the adapter's per-row settings and delete taps to mBaseListener.
		mEquipmentAdapter.setOnSettingClickListener(mBaseListener);
	}

	/**
	 * Both callbacks remember the tapped row and ask for the management password. They differ only
	 * in the type passed on: 0 for settings, 1 for delete.
	 */
	EquipmentOnClickListener mBaseListener = new EquipmentOnClickListener() {

		@Override
		public void onSettingClick(EquipmentData data) {
			mCurEquipmentData = data;
			CommEditDialog mDialog = new CommEditDialog(getActivity());
			mDialog.setTitle("管理密码");
			mDialog.setHint("请输入管理密码");
			mDialog.setTransformationMethod();
			mDialog.setOnEditListener(new OnSaveContentListener() {
				@Override
				public void onSave(String content) {
					dataVerifyPsw(content, 0);
				}
			});
			mDialog.show();
		}

		@Override
		public void onDeleteClick(EquipmentData data) {
			mCurEquipmentData = data;
			CommEditDialog mDialog = new CommEditDialog(getActivity());
			mDialog.setTitle("管理密码");
			mDialog.setHint("请输入管理密码");
			mDialog.setTransformationMethod();
			mDialog.setOnEditListener(new OnSaveContentListener() {
				@Override
				public void onSave(String content) {
					dataVerifyPsw(content, 1);
				}
			});
			mDialog.show();
		}
	};
	
	/**
	 * 
	 * 管理密码验证：返回数据处理  0：读取状态和模式   1：删除设备   3：是否继续添加设备
	 */
	private void dataVerifyPsw(String psw, final int type){
		
		// Sends the session token and the typed password. The reply's "code" field decides the
		// next step.
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(getActivity()));
		params.put("password", psw);
		
		FinalHttp fh = new FinalHttp();
		// Timeout is in milliseconds: 60 * 1000 = 60000 ms, so 60 s.
		fh.configTimeout(60 * 1000);
		fh.post("https://device-api.example/chair/adminpwd.php", params, new AjaxCallBack<String>() {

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
					// Code "10000" dispatches on type: 0 opens ManagerModelActivity for
					// mCurEquipmentData, 1 asks for confirmation before deleting, and any other
					// value (the add button passes 3) opens AddDeviceActivity.
					if (result.getString("code").equals("10000")) {
						if(type == 0){
							Intent intent = new Intent(getActivity(),
									ManagerModelActivity.class);
							intent.putExtra("info", mCurEquipmentData);
							startActivity(intent);
							
						}else if(type == 1){
							// Deletion runs only if the user confirms. Cancel does nothing.
							final CommMsgDialog mDialog = new CommMsgDialog(getActivity());
							mDialog.setMsg("确定删除此设备？");
							mDialog.setOnDialogClickListener(new OnCommDialogClickListener() {
								
								@Override
								public void onClickOk() {
									deleteDevice();
								}
								
								@Override
								public void onClickCancel() {
								}
							});
							mDialog.show();
							
						}else{
							Intent intent = new Intent(getActivity(),
									AddDeviceActivity.class);
							startActivity(intent);
						}

					} else if (result.getString("code").equals("10001")
							|| result.getString("code").equals("10002")) {
						Toast.makeText(getActivity(), R.string.load_timeout,
								Toast.LENGTH_SHORT).show();
						// Codes "10001"/"10002" close every tracked activity and turn off
						// auto-login before opening LoginActivity, so the user must sign in again.
						ActivityManager.getInstance().finishAllActivity();
						CommSpMgr.setAutoLogin(getActivity(), false);
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					} else {
						// Any other code shows the server's "msg" text.
						Toast.makeText(getActivity(), result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks "code".
					Toast.makeText(getActivity(), R.string.data_error_spase,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Detached fragment: the callback stops before any Toast, since getActivity()
				// would be null.
				if (getActivity() == null) return;
				
				Toast.makeText(getActivity(), R.string.load_error_and_retry,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 删除设备
	 */
	private void deleteDevice() {

		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(getActivity()));
		// Server identifies the device by both MAC address and id from mCurEquipmentData.
		params.put("macaddr", mCurEquipmentData.getmEquipmentMac());
		params.put("macid", mCurEquipmentData.getmEquipmentId());

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60 * 1000);
		fh.post("https://device-api.example/chair/deleteChair.php", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog appears when the request starts and is dismissed in both
				// onSuccess and onFailure.
				mProgressDialog = UiUtils.buildProgressDialog(getActivity(),
						null, getString(R.string.loading_data));
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (getActivity() == null) return;
				// Dismisses the dialog only if onStart created one, then nulls it so it is not
				// dismissed twice.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				try {
					JSONObject result = new JSONObject(json);
					if (result.getString("code").equals("10000")) {

						// Removes the device locally instead of re-fetching. List.remove matches
						// by equals, then the adapter gets the updated list.
						mEquipmentInfoList.remove(mCurEquipmentData);
						mEquipmentAdapter.setData(mEquipmentInfoList);

						Toast.makeText(getActivity(),
								R.string.delete_device_succ,
								Toast.LENGTH_SHORT).show();

					} else if (result.getString("code").equals("10001")
							|| result.getString("code").equals("10002")) {
						Toast.makeText(getActivity(), R.string.load_timeout,
								Toast.LENGTH_SHORT).show();
						ActivityManager.getInstance().finishAllActivity();
						CommSpMgr.setAutoLogin(getActivity(), false);
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse error here is reported as a failed delete, not as a data error.
					Toast.makeText(getActivity(),
							R.string.delete_device_fail, Toast.LENGTH_SHORT)
							.show();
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
				Toast.makeText(getActivity(), R.string.delete_device_fail,
							Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Appends one page of devices to mEquipmentInfoList. The caller picks the page: 0 on create
	 * and refresh, stepCount from the footer.
	 */
	private void dataObtain(final int page) {

		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(getActivity()));
		// Page number is sent as text, e.g. page 2 becomes "2".
		params.put("page", "" + page);

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60 * 1000);
		fh.post("https://device-api.example/chair/chairlist.php", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Shows the refresh spinner for footer loads too, not only pull-to-refresh.
				mSwipeRefresh.setRefreshing(true);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (getActivity() == null) return;
				try {
					// Order matters: parse appends rows, the adapter then gets the grown list, and
					// stepCount moves on only if parsing did not throw. For example, after pages 0
					// and 1 load, stepCount is 2.
					dataJsonParser(json);
					mEquipmentAdapter.setData(mEquipmentInfoList);
					stepCount++;
				} catch (JSONException e) {
					Toast.makeText(getActivity(), R.string.data_error_spase,
							Toast.LENGTH_SHORT).show();
				}
				// Spinner is cleared after both the parsed and the error path.
				mSwipeRefresh.setRefreshing(false);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) return;
				mSwipeRefresh.setRefreshing(false);
				Toast.makeText(getActivity(), R.string.load_error_and_retry,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Parses a chair-list response. Code "10000" adds one EquipmentData per "data" entry. The
	 * session codes send the user to login. Anything else shows "msg".
	 */
	private void dataJsonParser(String jsonStr) throws JSONException {

		// A null body adds nothing and throws nothing.
		if (jsonStr != null) {
			JSONObject result = new JSONObject(jsonStr);
			if (result.getString("code").equals("10000")) {
				// 解析json文件
				JSONArray tempObjectList = result.getJSONArray("data");
				// Every entry must have "macaddr", "address", "name" and "macid"; getString throws
				// JSONException if one is missing. Rows added before that stay in the list.
				for (int j = 0; j < tempObjectList.length(); j++) {
					JSONObject tempObject = tempObjectList.getJSONObject(j);
					EquipmentData data = new EquipmentData();
					data.setmEquipmentMac(tempObject.getString("macaddr"));
					data.setmEquipmentAddr(tempObject.getString("address"));
					data.setTmEquipmentOwner(tempObject.getString("name"));
					data.setmEquipmentId(tempObject.getString("macid"));
					mEquipmentInfoList.add(data);
				}

			} else if (result.getString("code").equals("10001")
					|| result.getString("code").equals("10002")) {
				Toast.makeText(getActivity(), R.string.load_timeout,
						Toast.LENGTH_SHORT).show();
				ActivityManager.getInstance().finishAllActivity();
				CommSpMgr.setAutoLogin(getActivity(), false);
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), result.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One click handler serves the add button and both footer buttons, told apart by view id.
		int id = v.getId();
		switch (id) {
		case R.id.btn_add:
			final CommEditDialog mDialog = new CommEditDialog(getActivity());
			mDialog.setTitle("管理密码");
			mDialog.setHint("请输入管理密码");
			mDialog.setTransformationMethod();
			mDialog.setOnEditListener(new OnSaveContentListener() {
				@Override
				public void onSave(String content) {
					// Type 3 has no branch of its own in dataVerifyPsw and falls through to
					// opening AddDeviceActivity.
					dataVerifyPsw(content, 3);
				}
			});
			mDialog.show();
			
			break;
		case R.id.more_textview:
			// Asks for the page stepCount points at, which is the one after the last page parsed.
			dataObtain(stepCount);
			break;
		case R.id.top_but:
			// Scrolls back to the first row.
			mEquipmentListView.smoothScrollToPosition(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
