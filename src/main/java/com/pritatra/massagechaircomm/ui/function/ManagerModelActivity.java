/*
 * Lists, adds, edits and deletes the mode settings of one piece of equipment passed in through the
 * intent extra "info". The list is fetched with the account token and the equipment id, parsed
 * into mModelListInfo and handed to the adapter. Row clicks on the adapter go to addModelData for
 * edits or to deleteModelData, and the add button opens AddModelDialog. All three requests post to
 * the same endpoint and differ only in the parameters they send. A successful add or edit clears
 * the list and fetches it again, while a successful delete removes the row locally.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.protocol.EquipmentData;
import com.pritatra.massagechaircomm.protocol.ModelListInfo;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.AddModelDialog;
import com.pritatra.massagechaircomm.ui.function.adpater.ModelBaseApater;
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
 * 
 * <dl><dt>类描述: </dt><dd>商家的各模式的设置</dd></dl>
 *
 */
public class ManagerModelActivity extends BaseActivity implements View.OnClickListener{


	
	private ListView mListView;
	private ModelBaseApater mAdapter;
	/**
	 * Read from the intent in initData and used without a null check by initView and every
	 * request, so it must be set first.
	 */
	private EquipmentData mCurEquipmentData;
	/**
	 * Shared by all three requests: each onStart assigns it, and each success or failure dismisses
	 * it and sets it back to null.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Backs the adapter and is read by getModelIndex; dataJsonParser only appends to it, so a
	 * refetch needs a cleared list.
	 */
	private List<ModelListInfo> mModelListInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_model);
		// initData must run before initView and obtainModelData because both read
		// mCurEquipmentData, and the parser needs the list to exist.
		initData();
		initView();
		obtainModelData();
	}
	private void initData() {
		mCurEquipmentData = (EquipmentData) this.getIntent().getSerializableExtra("info");
		mModelListInfo = new ArrayList<ModelListInfo>();
	}

	private void initView() {
		Toolbar tool = (Toolbar) findViewById(R.id.Toolbar);
		tool.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView username = (TextView) findViewById(R.id.Text_user);
		username.setText("所属商家:"+mCurEquipmentData.getTmEquipmentOwner());
		TextView deviceid = (TextView) findViewById(R.id.Text_id);
		deviceid.setText("设备MAC:"+mCurEquipmentData.getmEquipmentMac());
		mListView = (ListView) findViewById(R.id.ListView);
		mAdapter = new ModelBaseApater(ManagerModelActivity.this);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnSettingClickListener(new ModelBaseApater.OnSettingClickListener() {
			@Override
			public void onSettingClick(ModelListInfo info) {
				// An edit reuses addModelData with the row's existing id, so the server gets a
				// non-empty id instead of the empty one a new mode sends.
				addModelData(info.getId(), info.getLevel(), info.getMoney(), info.getDuration());
			}

			@Override
			public void onDeleteClick(ModelListInfo info) {
				deleteModelData(info.getId());
			}
		});
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	/**
	 * 获取商家的设备模式设置信息
	 */
	private void obtainModelData() {
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(ManagerModelActivity.this));
		// The macid parameter carries getmEquipmentId, not the MAC value shown in the header.
		params.put("macid", mCurEquipmentData.getmEquipmentId());
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(1000 * 60);
		fh.post("https://chairserver.example/chair/chairmodel.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = UiUtils.buildProgressDialog(ManagerModelActivity.this, null, getString(R.string.loading_data));
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				try {
					// The parser appends to the list and the whole list then goes to the adapter;
					// malformed text or a missing key throws JSONException and shows the retry
					// toast.
					dataJsonParser(json);
					mAdapter.setData(mModelListInfo);
				} catch (JSONException e) {
					Toast.makeText(ManagerModelActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(ManagerModelActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void dataJsonParser(String jsonStr) throws JSONException {
		// A null body leaves the list unchanged and shows nothing.
		if (jsonStr != null) {
			JSONObject result = new JSONObject(jsonStr);

			// Only a code of "10000" leads to reading the data array; any other code is passed
			// with the server's msg to loadMsgToast.
			if (result.getString("code").equals("10000")) {
				JSONArray tempJson = null;
				tempJson = result.getJSONArray("data");

				for (int j = 0; j < tempJson.length(); j++) {
					JSONObject tempObject = tempJson.getJSONObject(j);
					ModelListInfo data = new ModelListInfo();
					// Every field is read as a string, and a missing key throws partway through
					// the loop, leaving the rows already added in the list.
					data.setDuration(tempObject.getString("duration"));
					data.setId(tempObject.getString("id"));
					data.setLevel(tempObject.getString("level"));
					data.setMoney(tempObject.getString("money"));
					mModelListInfo.add(data);
				}
			}else{
				 loadMsgToast(result.getString("code"), result.getString("msg"));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 在点击添加模式按钮时，{@link AddModelDialog}以从1开始第一个未被使用的模式值作为默认值。
	 * 
	 * @return 可用的模式值
	 */
	private int getModelIndex(){
		// Counts up from 1 and returns the first number equal to no row's level: levels "1", "2",
		// "4" give 3, and an empty list gives 1. Each level goes through Integer.valueOf, so it
		// must be a numeric string.
		for (int i = 1; ; i++) {
			boolean used = false;
			for (ModelListInfo info : mModelListInfo) {
				if (i == Integer.valueOf(info.getLevel())) {
					used = true;
					break;
				}
			}
			if (!used) {
				return i;
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_add) {
			// The free index is the dialog's default value, and the same index after "模式" becomes
			// its title.
			AddModelDialog dailog = new AddModelDialog(ManagerModelActivity.this,getModelIndex());
			dailog.setModelContent("模式"+getModelIndex());
			dailog.setOnEditListener(new AddModelDialog.OnSaveContentListener() {

				@Override
				public void onSave(String model, String money, String time) {
					// A new mode passes a null id, which addModelData sends as an empty id.
					addModelData(null,model,money,time);
				}
			});
			dailog.show();
		}
	}


	private void deleteModelData(String id) {
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(ManagerModelActivity.this));
		params.put("macid", mCurEquipmentData.getmEquipmentId());
		// Sends the id alone, with no level, money or duration, unlike addModelData.
		params.put("id", id);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(1000 * 60);
		fh.post("https://chairserver.example/chair/chairmodel.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = UiUtils.buildProgressDialog(ManagerModelActivity.this, null, "正在删除模式……");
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
						// On success the first row whose id matches is removed and the adapter is
						// refreshed; if no row matches, the list stays as it is.
						for (int i = 0; i < mModelListInfo.size(); i++) {
							if (id.equals(mModelListInfo.get(i).getId())) {
								mModelListInfo.remove(mModelListInfo.get(i));
								mAdapter.setData(mModelListInfo);
								break;
							}
						}

					}else{
						loadMsgToast(result.getString("code"), result.getString("msg"));
					}
				} catch (JSONException e) {
					Toast.makeText(ManagerModelActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(ManagerModelActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	
	}

	private void addModelData(String id,String model, String money, String time) {
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(ManagerModelActivity.this));
		params.put("macid", mCurEquipmentData.getmEquipmentId());
		params.put("money", money);
		params.put("duration", time);
		params.put("level", model);
		// A null id is sent as an empty string, so the id parameter is always present.
		if(id == null){
			params.put("id", "");
		}else{
			params.put("id", id);
		}
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(1000 * 60);
		fh.post("https://chairserver.example/chair/chairmodel.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = UiUtils.buildProgressDialog(ManagerModelActivity.this, null, getString(R.string.loading_data));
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
						// The list is cleared before the refetch because dataJsonParser appends;
						// otherwise every save would duplicate each row.
						mModelListInfo.clear();
						obtainModelData();
					}else{
						loadMsgToast(result.getString("code"), result.getString("msg"));
					}
				} catch (JSONException e) {
					Toast.makeText(ManagerModelActivity.this, R.string.data_error_spase, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(ManagerModelActivity.this, R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
			}
		});
	
	}
}
