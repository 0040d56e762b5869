/*
 * Binds a phone number for withdrawals in two steps: request an SMS code for the typed number,
 * then submit the number and the code together. Both steps run on worker threads that call
 * WithdrawHttpUtils and post an arg1 code to mHandler on the main thread. When the submit reply
 * has result "8200", the publicKey from data is saved and the number is stored with
 * AccountKeeper.setShanghuPhone. WithdrawSetPswActivity then opens in place of this screen. Other
 * replies show a toast and leave the form for another try.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.ValidTimeCount;
import com.pritatra.massagechaircomm.utils.CommUtils;
import com.pritatra.massagechaircomm.utils.UiUtils;
import com.pritatra.massagechaircomm.view.EditTextWithClear;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawSetPhoneActivity extends BaseActivity implements View.OnClickListener {

	private EditTextWithClear mEdPhone;
	private EditTextWithClear mEdVaildCode;
	private Button mTxVaild;

	//验证码有效时间
	private ValidTimeCount validTimeCount;

	/**
	 * arg1 codes for mHandler. SMS_ERROR is 0, the default arg1 of a new Message, and each code
	 * must differ from CERTIFICATE_TIMEOUT, which the handler tests before SMS_ERROR.
	 */
	private int SMS_SUCC = 1;
	private int SMS_ERROR = 0;
	private int SET_SUCC = 2;
	private int SET_ERROR = 3;

	/**
	 * Exists only while a submit runs; the SMS request builds no dialog.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_phone);

		initView();
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEdPhone = (EditTextWithClear)findViewById(R.id.EditText_num);
		mEdVaildCode = (EditTextWithClear)findViewById(R.id.EditText_vaild);

		mTxVaild = (Button)findViewById(R.id.text_vaild_time);
		// Bound to the code button and started only after the number passes checkMobile.
		validTimeCount = new ValidTimeCount(60000, 1000,mTxVaild);
		mTxVaild.setOnClickListener(this);

		findViewById(R.id.Button_next).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.Button_next){
			String phone = mEdPhone.getText().toString();
			String code = mEdVaildCode.getText().toString();
			// checkMobile runs on the main thread first; when it rejects the number, nothing
			// further happens in this branch.
			if(CommUtils.checkMobile(this,phone)){
				// Exactly six characters are required; for example, "12345" is refused with a
				// toast and no request is sent.
				if(code==null || code.isEmpty() || code.length()!=6){
					toastMsg("请先输入正确验证码！");
				}else{
					mProgressDialog = UiUtils.buildProgressDialog(this,0,R.string.loading_text_default);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The fields are read again on the worker thread, so the request uses
							// their values at that moment.
							String phone = mEdPhone.getText().toString();
							String code = mEdVaildCode.getText().toString();

							String jsonStr = WithdrawHttpUtils.verifySmSAndPhonePost(WithdrawSetPhoneActivity.this,phone,code,true);
							try {
								// A null reply, a JSON error and a result other than "8200" or
								// "9000" all end in SET_ERROR. The server msg is attached only in
								// the last case, and the handler shows the same fixed text for all
								// three.
								if(jsonStr==null){
									Message msg = new Message();
									msg.arg1 = SET_ERROR;
									mHandler.sendMessage(msg);
									return;
								}
								JSONObject temp = new JSONObject(jsonStr);
								if(temp.get("result").equals("8200")){
									// The key is saved before SET_SUCC is posted, so
									// WithdrawSetPswActivity can read it; a missing data or
									// publicKey throws JSONException and gives SET_ERROR.
									String publickey = temp.getJSONObject("data").getString("publicKey");
									AccountKeeper.saveRSAPublicKey(WithdrawSetPhoneActivity.this,publickey);
									Message msg = new Message();
									msg.arg1 = SET_SUCC;
									mHandler.sendMessage(msg);
								}else if(temp.get("result").equals("9000")){
									Message msg = new Message();
									msg.arg1 = CERTIFICATE_TIMEOUT;
									mHandler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.arg1 = SET_ERROR;
									msg.obj = temp.get("msg");
									mHandler.sendMessage(msg);
								}

							} catch (JSONException e) {
								Message msg = new Message();
								msg.arg1 = SET_ERROR;
								mHandler.sendMessage(msg);
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}else if(v.getId()==R.id.text_vaild_time){
			// The number is checked before the timer starts, so an invalid number neither starts
			// the countdown nor sends a request.
			if(CommUtils.checkMobile(this, mEdPhone.getText().toString())){
				validTimeCount.start();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The number is read from the field again on this worker thread.
						String jsonStr = WithdrawHttpUtils.sendSmsCodePost(WithdrawSetPhoneActivity.this,mEdPhone.getText().toString(),true);
						try {
							if(jsonStr==null){
								Message msg = new Message();
								msg.arg1 = SMS_ERROR;
								mHandler.sendMessage(msg);
							}else{
								JSONObject temp = new JSONObject(jsonStr);
								if(temp.get("result").equals("8200")){
									Message msg = new Message();
									msg.arg1 = SMS_SUCC;
									mHandler.sendMessage(msg);
								}else if(temp.get("result").equals("9000")){
									Message msg = new Message();
									msg.arg1 = CERTIFICATE_TIMEOUT;
									mHandler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.arg1 = SMS_ERROR;
									msg.obj = temp.get("msg");
									mHandler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							Message msg = new Message();
							msg.arg1 = SMS_ERROR;
							mHandler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Created on the main thread, so it runs there. It dismisses the dialog only for the submit
	 * outcomes and CERTIFICATE_TIMEOUT, because the SMS request never builds one.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==SMS_SUCC){
				toastMsg("短信验证码已发送！");
			}else if(msg.arg1==CERTIFICATE_TIMEOUT){
				progressDialogDismiss();
				loadMsgToast("9000","");
			}else if(msg.arg1==SMS_ERROR){
				// A String msg from the server is shown; when there is none, after a null reply or
				// a JSON error, the default text is used.
				String temp = msg.obj instanceof String ? (String)msg.obj : null;
				if(temp==null)
					toastMsg("短信发送失败，请重试！");
				else
					toastMsg(temp);
			}else if(msg.arg1==SET_SUCC){
				progressDialogDismiss();
				String phone = mEdPhone.getText().toString();
				// The number stored is the one in the field when this message arrives.
				AccountKeeper.setShanghuPhone(WithdrawSetPhoneActivity.this,phone);

				Intent intent = new Intent(WithdrawSetPhoneActivity.this, WithdrawSetPswActivity.class);
				startActivity(intent);
				finish();
			}else if(msg.arg1==SET_ERROR){
				progressDialogDismiss();
				toastMsg("设置失败，请重试！");
			}
		}
	};

	/**
	 * The null check makes repeated or unneeded calls do nothing.
	 */
	private void progressDialogDismiss(){
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
