/*
 * Asks for the SMS code sent to the phone before a withdrawal, and opens IncomeWithdrawActivity
 * once the server accepts it. Tapping the code button starts the timer and a background thread
 * calling getPhoneValid. The next button starts a thread that sends the typed code through
 * getPhoneValidCode. Each worker thread posts a Message whose arg1 is one of the int codes to
 * mHandler on the main thread, which dismisses the progress dialog and then shows a toast or moves
 * on. On acceptance, the publicKey from the reply is saved through AccountKeeper before the next
 * screen opens.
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
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.ValidTimeCount;
import com.pritatra.massagechaircomm.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawPhoneVaildActivity extends BaseActivity implements View.OnClickListener {

	private EditText edVaildEdit;
	private Button mTxVaild;

	//验证码有效时间
	private ValidTimeCount validTimeCount;

	/**
	 * Codes carried in arg1 from the worker threads to mHandler and compared with ==, so each must
	 * differ from the others and from CERTIFICATE_TIMEOUT, which the handler tests second.
	 */
	private int SET_SUCC = 1;
	private int SET_ERROR = 2;
	private int SET_TIMEOUT= 3;
	private int LOAD_SUCC = 4;
	private int LOAD_ERROR = 5;

	/**
	 * Built when a code check starts and cleared by progressDialogDismiss; null while no check is
	 * running.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_vaild);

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
		findViewById(R.id.Button_next).setOnClickListener(this);

		// Phone number passed by the launching screen; when it is absent the prompt leaves the
		// number out.
		String content = getIntent().getStringExtra("phone");

		edVaildEdit = (EditText) findViewById(R.id.EditText_vaild);
		TextView text =(TextView)findViewById(R.id.text1);
		if(content!=null){
			// Masks the middle four digits of an 11-digit run, so 12345678901 becomes 123****8901;
			// a string with no such run is left unchanged.
			String temp = content.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");

			String contentStr = "本次操作需要短信验证，请输入" + temp + "收到的短信验证码";
			text.setText(contentStr);
		}else{
			String contentStr = "本次操作需要短信验证，请输入收到的短信验证码";
			text.setText(contentStr);
		}

		mTxVaild = (Button)findViewById(R.id.text_vaild_time);
		// Bound to the code button and started only when that button is tapped.
		validTimeCount = new ValidTimeCount(60000, 1000,mTxVaild);
		mTxVaild.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.Button_next){
			String sms = edVaildEdit.getText().toString();
			// An empty field stops here with a toast, before any dialog or thread is created.
			if(sms==null || sms.isEmpty()){
				toastMsg("请先输入验证码！");
				return;
			}
			// Shown before the thread starts; mHandler dismisses it on whichever message the
			// thread posts.
			mProgressDialog = UiUtils.buildProgressDialog(this,0,R.string.loading_text_default);
			new Thread(new Runnable() {
				@Override
				public void run() {
					vaildSMSHandler();
				}
			}).start();

		}else if(v.getId()==R.id.text_vaild_time){
			// No progress dialog is built for this request, so the handler's dismiss call finds
			// null and does nothing.
			validTimeCount.start();
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkClientIsVerify();
				}
			}).start();
		}
	}

	/**
	 * Runs on a worker thread: reads the code again and sends it. A null reply or bad JSON gives
	 * SET_TIMEOUT, result "8200" gives LOAD_SUCC, "9000" gives CERTIFICATE_TIMEOUT, and any other
	 * result gives LOAD_ERROR.
	 */
	private void vaildSMSHandler(){
		String sms = edVaildEdit.getText().toString();
		String jsonStr = WithdrawHttpUtils.getPhoneValidCode(this,sms,true);
		if(jsonStr == null){
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
		}else{
			try {
				JSONObject temp = new JSONObject(jsonStr);
				if(temp.get("result").equals("8200")){
					// The key is saved before LOAD_SUCC is posted, so the next screen can read it;
					// a missing data or publicKey throws JSONException and ends in SET_TIMEOUT.
					String publickey = temp.getJSONObject("data").getString("publicKey");
					AccountKeeper.saveRSAPublicKey(this,publickey);
					Message msg = new Message();
					msg.arg1 = LOAD_SUCC;
					mHandler.sendMessage(msg);
				}else if(temp.get("result").equals("9000")){
					Message msg = new Message();
					msg.arg1 = CERTIFICATE_TIMEOUT;
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = LOAD_ERROR;
					msg.obj = temp.get("msg");
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = SET_TIMEOUT;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}


	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views and start activities; every message first dismisses the progress dialog.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialogDismiss();
			if(msg.arg1==SET_SUCC){
				UiUtils.toast(WithdrawPhoneVaildActivity.this,false,"短信验证码已发送！");
			}else if(msg.arg1==CERTIFICATE_TIMEOUT){
				loadMsgToast("9000","");
			}else if(msg.arg1==SET_ERROR){
				// msg.obj is shown only when it is a String; otherwise the default failure text is
				// used.
				String temp = msg.obj instanceof String ? (String)msg.obj : null;
				if(temp!=null){
					UiUtils.toast(WithdrawPhoneVaildActivity.this,false,temp);
				}else{
					UiUtils.toast(WithdrawPhoneVaildActivity.this,false,"短信发送失败！");
				}
			}else if(msg.arg1==SET_TIMEOUT){
				UiUtils.toast(WithdrawPhoneVaildActivity.this,false,"服务器连接超时，请重试！");
			}else if(msg.arg1==LOAD_SUCC){
				Intent intent = new Intent(WithdrawPhoneVaildActivity.this, IncomeWithdrawActivity.class);
				startActivity(intent);
				finish();
			}else if(msg.arg1==LOAD_ERROR){
				UiUtils.toast(WithdrawPhoneVaildActivity.this,false,"加载错误");
			}
		}
	};
	/**
	 * Worker-thread request for a new SMS code; the reply is mapped as in vaildSMSHandler, but
	 * with SET_SUCC and SET_ERROR for the two outcomes.
	 */
	private void checkClientIsVerify(){
		String jsonStr = WithdrawHttpUtils.getPhoneValid(this,true);
		if(jsonStr == null){
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
		}else{
			try {
				JSONObject temp = new JSONObject(jsonStr);
				if(temp.get("result").equals("8200")){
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
				msg.arg1 = SET_TIMEOUT;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The null check lets this run for every message, including those from the code request, which
	 * never builds a dialog.
	 */
	private void progressDialogDismiss(){
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
