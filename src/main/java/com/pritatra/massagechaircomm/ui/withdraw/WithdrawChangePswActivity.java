/*
 * Lets the user set a new pay password confirmed by an SMS code. On open and on each tap of
 * text_vaild_time, getValidCode restarts the 60-second countdown and asks getSMSFromChange for a
 * code. Button_next checks that the two password fields are non-empty and equal, then sends the
 * typed code and password to ChangePayPsw. Worker threads report through mHandler with an arg1
 * outcome code, and success shows a dialog that finishes the activity on either of its buttons.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommSuccDialog;
import com.pritatra.massagechaircomm.ui.commdialog.ValidTimeCount;
import com.pritatra.massagechaircomm.utils.UiUtils;
import com.pritatra.massagechaircomm.view.EditTextWithClear;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawChangePswActivity extends BaseActivity implements View.OnClickListener {


    private EditTextWithClear mEdPsw;
    private EditTextWithClear mEdPsw1;
    private EditText edVaildCode;
    private Button mTxVaild;
    private ValidTimeCount validTimeCount;

    /**
     * Outcome codes carried in Message.arg1 from the worker threads to mHandler, checked there in
     * this order before CERTIFICATE_TIMEOUT.
     */
    private int SET_SUCC = 0;
    private int SET_ERROR = 1;
    private int GET_VALID_SUCC = 2;
    private int GET_VALID_ERROR = 3;
    /**
     * Non-null only while a ChangePayPsw request is pending. progressDialogDismiss clears it.
     */
    private Dialog mProgressDialog;
    private String payPsw = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_paypsw);
        payPsw = getIntent().getStringExtra("payPsw");
        initView();
        getValidCode();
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

        mEdPsw = (EditTextWithClear) findViewById(R.id.EditText_psw);
        mEdPsw1 = (EditTextWithClear) findViewById(R.id.EditText_psw1);
        edVaildCode = (EditText) findViewById(R.id.EditText_vaild);

        mTxVaild = (Button) findViewById(R.id.text_vaild_time);
        validTimeCount = new ValidTimeCount(60000, 1000, mTxVaild);
        mTxVaild.setOnClickListener(this);
    }

    /**
     * Starts the countdown before the request thread, so the button counts down even if the reply
     * reports a failure. A reply whose "result" is "8200" counts as sent, and "9000" becomes
     * CERTIFICATE_TIMEOUT. Any other result, a null reply or a parse error becomes
     * GET_VALID_ERROR.
     */
    private void getValidCode(){
        validTimeCount.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = WithdrawHttpUtils.getSMSFromChange(WithdrawChangePswActivity.this, "e3", true);
                try {
                    if (str == null) {
                        Message msg = new Message();
                        msg.arg1 = GET_VALID_ERROR;
                        mHandler.sendMessage(msg);
                    } else {
                        JSONObject json = new JSONObject(str);
                        if (json.get("result").equals("8200")) {
                            Message msg = new Message();
                            msg.arg1 = GET_VALID_SUCC;
                            mHandler.sendMessage(msg);
                        }else if (json.get("result").equals("9000")) {
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = GET_VALID_ERROR;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.arg1 = GET_VALID_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Button_next) {
            String psw = mEdPsw.getText().toString();
            String psw1 = mEdPsw1.getText().toString();

            // Only emptiness and equality are checked: "1" and "1" pass, "abc" and "abd" get the
            // mismatch toast. The SMS code field is not checked before sending.
            if (psw == null || psw.isEmpty()) {
                toastMsg(R.string.input_pwd_condition);
            } else if (psw1 == null || !psw.equals(psw1)) {
                toastMsg(R.string.pls_input_pwd_error);
            } else {

                // Dismissed by progressDialogDismiss when SET_SUCC, SET_ERROR or a "9000" reply
                // reaches the handler.
                mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the fields on the worker thread, so the text sent is whatever
                        // they hold when the thread runs, not the text checked above.
                        String psw = mEdPsw.getText().toString();
                        String code = edVaildCode.getText().toString();
                        String str = WithdrawHttpUtils.ChangePayPsw(WithdrawChangePswActivity.this, code, psw, true);
                        try {
                            if (str == null) {
                                Message msg = new Message();
                                msg.arg1 = SET_ERROR;
                                mHandler.sendMessage(msg);
                            } else {
                                JSONObject json = new JSONObject(str);
                                // The equals test compares with a String, so a numeric 8200 in the
                                // reply falls to SET_ERROR. A missing "result" throws and lands in
                                // the catch.
                                if (json.get("result").equals("8200")) {
                                    Message msg = new Message();
                                    msg.arg1 = SET_SUCC;
                                    mHandler.sendMessage(msg);
                                }else if (json.get("result").equals("9000")) {
                                    Message msg = new Message();
                                    msg.arg1 = CERTIFICATE_TIMEOUT;
                                    mHandler.sendMessage(msg);
                                } else {
                                    // The server's "msg" text is not read here, so every refusal
                                    // shows the same fixed toast.
                                    Message msg = new Message();
                                    msg.arg1 = SET_ERROR;
                                    mHandler.sendMessage(msg);
                                }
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
        } else if(v.getId() == R.id.text_vaild_time){
            getValidCode();
        }
    }

    /**
     * Bound to the main thread's looper because the Activity creates it there. This lets worker
     * threads update the UI only through these messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            // Success closes the progress dialog, then shows a dialog whose two buttons both
            // finish the activity.
            if(msg.arg1 == SET_SUCC){
                progressDialogDismiss();

                CommSuccDialog dialog = new CommSuccDialog(WithdrawChangePswActivity.this);
                dialog.setContent("操作成功！");
                dialog.setCloseActivity(true);
                dialog.show();
                dialog.setOnSetListener(new CommSuccDialog.OnSetListener() {
                    @Override
                    public void okListener() {
                        finish();
                    }

                    @Override
                    public void closeListener() {
                        finish();
                    }
                });
            }else if(msg.arg1 == SET_ERROR){
                progressDialogDismiss();
                toastMsg("设置失败，请重试！");
            }else if(msg.arg1 == GET_VALID_SUCC){
                // The SMS branches also call progressDialogDismiss. If a ChangePayPsw request is
                // pending when an SMS reply arrives, its progress dialog closes early. Otherwise
                // the call does nothing.
                progressDialogDismiss();
                toastMsg("短信验证码已发送！");
            }else if(msg.arg1 == GET_VALID_ERROR){
                progressDialogDismiss();
                toastMsg("短信验证码发送失败！");
            }else if(msg.arg1 == CERTIFICATE_TIMEOUT ){
                progressDialogDismiss();
                // Hands the "9000" code to loadMsgToast after closing any pending progress dialog.
                loadMsgToast("9000","");
            }
        }
    };

    /**
     * Dismisses the dialog and clears the field, so repeated calls from several handler branches
     * are harmless no-ops.
     */
    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
