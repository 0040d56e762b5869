/*
 * Lets the user move the account from the bound phone to a new phone number in three server steps.
 * On open, it asks getSMSFromChange for a code sent to the bound phone. Once that code is typed
 * in, the text_vaild_time button sends it with the new number to getNewPhoneValid, which gets a
 * code for the new phone. Button_next then sends that second code, the new number and the payPsw
 * extra to ChangePhone. Each request runs on its own thread and posts a Message whose arg1 names
 * the outcome to mHandler, which shows toasts, closes the progress dialog or shows the success
 * dialog on the main thread.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommSuccDialog;
import com.pritatra.massagechaircomm.ui.commdialog.ValidTimeCount;
import com.pritatra.massagechaircomm.utils.CommUtils;
import com.pritatra.massagechaircomm.utils.UiUtils;
import com.pritatra.massagechaircomm.view.EditTextWithClear;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawChangePhoneActivity extends BaseActivity implements View.OnClickListener {


    private EditTextWithClear mEdPhone;
    private Button mTxVaild;
    private EditTextWithClear mEdVaildCode;
    /**
     * Countdown on mTxVaild for the new-phone code; it starts only after the new number and the
     * old code pass the checks in onClick.
     */
    private ValidTimeCount validTimeCount;
    private EditTextWithClear mEdOldVaildCode;
    private Button mOldTxVaild;
    /**
     * Countdown on mOldTxVaild for the bound-phone code, started in onCreate and on each tap of
     * that button.
     */
    private ValidTimeCount validOldTimeCount;

    /**
     * Outcome codes carried in Message.arg1 from the worker threads to mHandler. They are compared
     * only with each other and with CERTIFICATE_TIMEOUT.
     */
    private int SMS_SUCC = 1;
    private int SMS_ERROR = 0;
    private int SET_SUCC = 2;
    private int SET_ERROR = 3;
    private int GET_VALID_SUCC = 4;
    private int GET_VALID_ERROR = 5;
    /**
     * Non-null only while a ChangePhone request is pending. progressDialogDismiss checks it before
     * dismissing and then clears it.
     */
    private Dialog mProgressDialog;
    /**
     * getStringExtra returns null when the intent has no "payPsw" extra, which replaces the ""
     * default; the value is passed unchanged to ChangePhone.
     */
    private String payPsw = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);

        payPsw = getIntent().getStringExtra("payPsw");
        initView();
        // The countdown starts right after the request thread is started, not when the reply
        // arrives. It therefore runs even if sending fails.
        getOldValidCode();
        validOldTimeCount.start();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEdPhone = (EditTextWithClear) findViewById(R.id.EditText_num);
        mTxVaild = (Button) findViewById(R.id.text_vaild_time);
        mEdVaildCode = (EditTextWithClear) findViewById(R.id.EditText_vaild);
        validTimeCount = new ValidTimeCount(60000, 1000, mTxVaild);

        mOldTxVaild = (Button) findViewById(R.id.text_vaild_time1);
        mEdOldVaildCode = (EditTextWithClear) findViewById(R.id.EditText_vaild1);
        validOldTimeCount = new ValidTimeCount(60000, 1000, mOldTxVaild);

        mTxVaild.setOnClickListener(this);
        mOldTxVaild.setOnClickListener(this);
        findViewById(R.id.Button_next).setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Button_next) {
            String phone = mEdPhone.getText().toString();
            String code = mEdVaildCode.getText().toString();

            // When checkMobile rejects the number, this branch does nothing more.
            if (CommUtils.checkMobile(this,phone)) {
                // The code must be exactly 6 characters: "12345" gets the toast and "123456" goes
                // on to the request.
                if (code == null || code.isEmpty() || code.length() != 6) {
                    toastMsg("请先输入正确验证码！");
                } else {
                    // Dismissed by progressDialogDismiss when SET_SUCC, SET_ERROR or a "9000" reply
                    // reaches the handler.
                    mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads both fields on the worker thread instead of reusing the
                            // checked values, so the text sent is whatever the fields hold when
                            // the thread runs.
                            String phone = mEdPhone.getText().toString();
                            String code = mEdVaildCode.getText().toString();
                            String str = WithdrawHttpUtils.ChangePhone(WithdrawChangePhoneActivity.this, code, phone, payPsw, true);
                            try {
                                if (str == null) {
                                    Message msg = new Message();
                                    msg.arg1 = SET_ERROR;
                                    mHandler.sendMessage(msg);
                                } else {
                                    JSONObject json = new JSONObject(str);
                                    // json.get throws JSONException when "result" is missing,
                                    // which the catch turns into SET_ERROR. The equals test
                                    // compares with a String, so a numeric 8200 in the reply does
                                    // not match and falls to the error branch.
                                    if (json.get("result").equals("8200")) {
                                        Message msg = new Message();
                                        msg.arg1 = SET_SUCC;
                                        mHandler.sendMessage(msg);
                                    }else if (json.get("result").equals("9000")) {
                                        Message msg = new Message();
                                        msg.arg1 = CERTIFICATE_TIMEOUT;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.arg1 = SET_ERROR;
                                        // If "msg" is missing, get throws and the catch sends
                                        // SET_ERROR with no text. The SET_ERROR branch of mHandler
                                        // shows a fixed toast and does not read obj.
                                        msg.obj = json.get("msg");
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
            }
        } else if (v.getId() == R.id.text_vaild_time) {
            // A code for the new phone is requested only when the new number passes checkMobile
            // and the bound-phone code is non-empty. Its length is not checked here.
            String code = mEdOldVaildCode.getText().toString();
            String phone = mEdPhone.getText().toString();
            if (CommUtils.checkMobile(this,phone) && (code != null && !code.isEmpty())) {
                validTimeCount.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String code = mEdOldVaildCode.getText().toString();
                        String phone = mEdPhone.getText().toString();
                        String str = WithdrawHttpUtils.getNewPhoneValid(WithdrawChangePhoneActivity.this, code, phone, true);
                        try {
                            if (str == null) {
                                Message msg = new Message();
                                msg.arg1 = SMS_ERROR;
                                mHandler.sendMessage(msg);
                            } else {
                                JSONObject json = new JSONObject(str);
                                if (json.get("result").equals("8200")) {
                                    Message msg = new Message();
                                    msg.arg1 = SMS_SUCC;
                                    mHandler.sendMessage(msg);
                                }else if (json.get("result").equals("9000")) {
                                    Message msg = new Message();
                                    msg.arg1 = CERTIFICATE_TIMEOUT;
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.arg1 = SMS_ERROR;
                                    // mHandler shows this text as the toast when it is a String,
                                    // and a fixed message otherwise.
                                    msg.obj = json.get("msg");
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
            } else {
                toastMsg("请填写新手机号码和绑定手机的验证码！");
            }
        } else if(v.getId() == R.id.text_vaild_time1){
            // Resends the bound-phone code without any input checks, restarting its countdown
            // first.
            validOldTimeCount.start();
            getOldValidCode();
        }
    }

    /**
     * Asks for a code for the bound phone and reports GET_VALID_SUCC, GET_VALID_ERROR or
     * CERTIFICATE_TIMEOUT to mHandler. These messages never carry obj, so the GET_VALID_ERROR
     * branch always shows its fixed text.
     */
    private void getOldValidCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = WithdrawHttpUtils.getSMSFromChange(WithdrawChangePhoneActivity.this, "mf", true);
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

    /**
     * The no-argument Handler binds to the looper of the thread that creates the Activity, which
     * is the main thread. That lets handleMessage touch views and dialogs even though the worker
     * threads send the messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1 == SMS_SUCC){
                toastMsg("短信验证码已发送！");
            }else if(msg.arg1 == SMS_ERROR){
                // Holds the server's "msg" text when the reply carried one. It is null when the
                // reply was null, could not be parsed or had no text "msg".
                String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp==null) {
                    toastMsg("短信发送失败，请重试！");
                } else {
                    toastMsg(temp);
                }
            }else if(msg.arg1 == GET_VALID_SUCC){
                toastMsg("短信发送成功！");
            }else if(msg.arg1 == GET_VALID_ERROR){
                String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp==null) {
                    toastMsg("短信发送失败，请重试！");
                } else {
                    toastMsg(temp);
                }
            }else if(msg.arg1 == SET_SUCC){
                // The progress dialog is closed before the success dialog is shown, so the two are
                // never on screen together.
                progressDialogDismiss();
                CommSuccDialog dialog = new CommSuccDialog(WithdrawChangePhoneActivity.this);
                dialog.setContent("操作成功！");
                dialog.setCloseActivity(true);
                dialog.show();
                // Either button of the success dialog finishes this activity.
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
            }else if(msg.arg1 == CERTIFICATE_TIMEOUT ){
                // Hands the "9000" code to loadMsgToast after closing any pending progress dialog.
                progressDialogDismiss();
                loadMsgToast("9000","");
            }
        }
    };

    /**
     * Dismisses the dialog and clears the field, so a second call does nothing. The SMS outcome
     * branches in this class do not call it.
     */
    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


}
