/*
 * Lets the user change one of two passwords, chosen with a two-tab bar, by entering the old
 * password and the new one twice. The tab index in mCurTabIndex is sent as isadminpwd, together
 * with the token and both passwords. layout1 holds the form, and layout2 replaces it after a
 * successful change. Picking either tab brings the form back with empty fields. Each of three eye
 * icons switches its field between plain and masked text.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.utils.UiUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerPswActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * True means the matching field shows plain text; all start false to match the masked input at
	 * start.
	 */
	private boolean mShowPwdOld = false;
	private boolean mShowPwd = false;
	private boolean mShowPwdOnce = false;
	// 显示密码的image
	private ImageView mImgShowPwdOld;

	private ImageView mImgShowPwd;

	private ImageView mImgShowPwdOnce;
	private LinearLayout layout1;
	private RelativeLayout layout2;
	private ProgressDialog mProgressDialog;

	private EditText mEtPwdOld, mEtPwd, mEtPwdOnce;
	/**
	 * Always 0 or 1, since only changeTab sets it and the tab clicks pass only those values; the
	 * OK button reads it.
	 */
	private int mCurTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_psw);
		mCurTabIndex = 0;
		initData();
		// Styles the tab bar for the first tab on creation.
		changeTab(mCurTabIndex);
	}

	private void initData() {
		Toolbar tool = (Toolbar) findViewById(R.id.Toolbar);
		tool.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEtPwdOld = (EditText) findViewById(R.id.EditText_Host_Modify_Pwd_Old);
		// 显示密码
		mImgShowPwdOld = (ImageView) findViewById(R.id.ImageView_AddHost_ShowPwd_Old);
		mImgShowPwdOld.setOnClickListener(this);

		mEtPwd = (EditText) findViewById(R.id.EditText_Host_Modify_Pwd);
		// 显示密码
		mImgShowPwd = (ImageView) findViewById(R.id.ImageView_AddHost_ShowPwd);
		mImgShowPwd.setOnClickListener(this);

		mEtPwdOnce = (EditText) findViewById(R.id.EditText_Host_Modify_Pwd_once);
		// 显示密码
		mImgShowPwdOnce = (ImageView) findViewById(R.id.ImageView_AddHost_ShowPwd_once);
		mImgShowPwdOnce.setOnClickListener(this);
		findViewById(R.id.Button_ok).setOnClickListener(this);
		findViewById(R.id.Text_bar_1).setOnClickListener(this);
		findViewById(R.id.Text_bar_2).setOnClickListener(this);
		layout1 = (LinearLayout) findViewById(R.id.layout_1);
		layout2 = (RelativeLayout) findViewById(R.id.layout_2);
		// The form is shown and the result layout hidden until a change succeeds.
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ImageView_AddHost_ShowPwd) {
			mShowPwd = !mShowPwd;
			mImgShowPwd.setImageResource(mShowPwd ? R.drawable.eye_select_icon : R.drawable.eye_unselect_icon);
			mEtPwd.setInputType(mShowPwd ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			// Moves the cursor back to the end of the text after the input type changes; the same
			// step follows the other two toggles.
			mEtPwd.setSelection(mEtPwd.length());
		} else if (v.getId() == R.id.ImageView_AddHost_ShowPwd_Old) {
			mShowPwdOld = !mShowPwdOld;
			mImgShowPwdOld.setImageResource(mShowPwdOld ? R.drawable.eye_select_icon : R.drawable.eye_unselect_icon);
			mEtPwdOld.setInputType(mShowPwdOld ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			mEtPwdOld.setSelection(mEtPwdOld.length());
		} else if (v.getId() == R.id.ImageView_AddHost_ShowPwd_once) {
			mShowPwdOnce = !mShowPwdOnce;
			mImgShowPwdOnce.setImageResource(mShowPwdOnce ? R.drawable.eye_select_icon : R.drawable.eye_unselect_icon);
			mEtPwdOnce.setInputType(mShowPwdOnce ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			mEtPwdOnce.setSelection(mEtPwdOnce.length());
		} else if (v.getId() == R.id.Button_ok) {
			pswHandle(mCurTabIndex);
		} else if (v.getId() == R.id.Text_bar_1) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			mEtPwdOld.setText("");
			mEtPwd.setText("");
			mEtPwdOnce.setText("");
			// Both tabs show the form again and clear all three fields before switching, so text
			// typed for one password never carries over to the other.
			changeTab(0);
		} else if (v.getId() == R.id.Text_bar_2) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			mEtPwdOld.setText("");
			mEtPwd.setText("");
			mEtPwdOnce.setText("");
			changeTab(1);
		}
	}

	private void changeTab(int tabIndex) {
		ImageView mImageBar1 = (ImageView) findViewById(R.id.image_bar_dail);
		ImageView mImageBar2 = (ImageView) findViewById(R.id.image_bar_income);
		mCurTabIndex = tabIndex;
		// The selected tab's bar turns white and the other turns upgrade_orange; any index other
		// than 0 is styled as the second tab.
		if (tabIndex == 0) {
			mImageBar1.setBackgroundResource(R.color.white);
			mImageBar2.setBackgroundResource(R.color.upgrade_orange);
		} else {
			mImageBar2.setBackgroundResource(R.color.white);
			mImageBar1.setBackgroundResource(R.color.upgrade_orange);
		}
	}

	private void pswHandle(int type) {
		String oldPsw = mEtPwdOld.getText().toString();
		String newPsw = mEtPwd.getText().toString();
		String newPswOnce = mEtPwdOnce.getText().toString();
		// The checks run in order and the first failure toasts and stops. The length must be 6 to
		// 12 inclusive, so 5 characters are rejected and 12 pass. The new password must then match
		// the repeat and differ from the old one, which is not checked here.
		if (newPsw.length() < 6 || newPsw.length() > 12) {
			UiUtils.toast(ManagerPswActivity.this, false, R.string.input_pwd_condition);
			return;
		}
		if (!(newPsw.equals(newPswOnce))) {
			UiUtils.toast(ManagerPswActivity.this, false, R.string.pls_input_pwd_error);
			return;
		}
		if (oldPsw.equals(newPsw)) {
			UiUtils.toast(ManagerPswActivity.this, false, R.string.pls_input_pwd_error1);
			return;
		}
		// type+"" turns the tab index into the string "0" or "1".
		modefyPswHandler(type+"", oldPsw, newPsw);
	}

	private void modefyPswHandler(String type, String oldPsw, String newPsw) {
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(ManagerPswActivity.this));
		params.put("password", oldPsw);
		params.put("newpassword", newPsw);
		params.put("isadminpwd", type);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(1000 * 60);
		fh.post("https://chairserver.example/chair/password.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = UiUtils.buildProgressDialog(ManagerPswActivity.this, null, "正在修改密码，请稍后……");
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					// The dialog is dismissed before parsing, so it closes even when the body is
					// malformed.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					JSONObject result = new JSONObject(json);
					if (result.getString("code").equals("10000")) {
						// On success the form is replaced by the result layout, and the fields are
						// left filled until a tab is picked.
						layout1.setVisibility(View.GONE);
						layout2.setVisibility(View.VISIBLE);
					}else{
						loadMsgToast(result.getString("code"), result.getString("msg"));
					}
				} catch (JSONException e) {
					// A parse error and a network failure both show the same pwd_modify_fail
					// toast.
					Toast.makeText(ManagerPswActivity.this, R.string.pwd_modify_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(ManagerPswActivity.this, R.string.pwd_modify_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
