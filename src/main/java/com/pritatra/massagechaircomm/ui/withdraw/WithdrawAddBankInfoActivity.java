/*
 * Adds a bank card by verifying the reserved phone number with an SMS code. The intent supplies
 * the holder's details ("peopleinfo") and the card ("bankinfo"). The card type decides whether the
 * expiry date and security code fields are shown. The code button starts a 30-second countdown,
 * and a worker thread asks for an SMS; a success reply stores the transaction number in tracNo.
 * Next works only after that has happened: it sends tracNo and the typed code. On success it
 * reopens WithdrawMagCardActivity and closes. Worker threads report to mHandler through arg1
 * codes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.global.ActivityManager;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommBankExplainDialog;
import com.pritatra.massagechaircomm.ui.commdialog.ValidTimeCount;
import com.pritatra.massagechaircomm.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAddBankInfoActivity extends BaseActivity implements View.OnClickListener {

    private PeopleBankInfo mPeopleBankInfo;
    /**
     * Card being added; its bank type decides which fields the layout shows.
     */
    private BankCardInfo mBankInfo;

    private EditText edCardDate;
    private EditText edCardVaildNum;
    private EditText edPhone;
    private EditText edSmsValid;

    private Button mTxVaild;

    private RelativeLayout mCardDateLayout;
    private RelativeLayout mCardVaildNumLayout;

    //倒计时
    private ValidTimeCount validTimeCount;

    private Dialog mProgressDialog;
    /**
     * Empty until an SMS request succeeds. It is written on the worker thread and read by the next
     * button, which refuses to proceed while it is empty.
     */
    private String tracNo = "";

    /**
     * SET_SUCC is 0, which is also a new Message's default arg1, so every message posted here sets
     * arg1 explicitly.
     */
    private int SET_SUCC = 0;
    private int SET_ERROR = 1;
    private int GET_VAILD_SUCC = 4;
    private int GET_VAILD_ERROR = 5;

    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankinfo);
        mPeopleBankInfo = (PeopleBankInfo) getIntent().getSerializableExtra("peopleinfo");
        mBankInfo = (BankCardInfo) getIntent().getSerializableExtra("bankinfo");
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawAddBankInfoActivity.this.finish();
            }
        });

        findViewById(R.id.Button_next).setOnClickListener(this);
        findViewById(R.id.image_explain).setOnClickListener(this);
        findViewById(R.id.image_explain1).setOnClickListener(this);
        findViewById(R.id.image_explain2).setOnClickListener(this);
        findViewById(R.id.text_vaild_time).setOnClickListener(this);
        edCardDate = (EditText) findViewById(R.id.EditText_date);
        edCardVaildNum = (EditText) findViewById(R.id.EditText_saver);
        mCardDateLayout = (RelativeLayout) findViewById(R.id.layout_date);
        mCardVaildNumLayout = (RelativeLayout) findViewById(R.id.layout_save);
        TextView bankName = (TextView) findViewById(R.id.text_bank);
        // Type "DC" is labelled 储蓄卡 (savings card) and hides the date and security-code rows;
        // every other type is labelled 信用卡 (credit card) and shows them.
        if (mBankInfo.getBankType().equals("DC")) {
            bankName.setText(mBankInfo.getBankName() + " 储蓄卡");
            mCardDateLayout.setVisibility(View.GONE);
            mCardVaildNumLayout.setVisibility(View.GONE);
        } else {
            bankName.setText(mBankInfo.getBankName() + " 信用卡");
            mCardDateLayout.setVisibility(View.VISIBLE);
            mCardVaildNumLayout.setVisibility(View.VISIBLE);
        }

        edPhone = (EditText) findViewById(R.id.EditText_phone);
        edSmsValid = (EditText) findViewById(R.id.EditText_vaild);
        mTxVaild = (Button) findViewById(R.id.text_vaild_time);
        // 30000 ms in 1000 ms steps, bound to the get-code button.
        validTimeCount = new ValidTimeCount(30000, 1000, mTxVaild);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that it does not keep running once the screen is gone.
        validTimeCount.cancel();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, from either thread, dismisses any progress dialog first.
            progressDialogDismiss();
            if (msg.arg1 == GET_VAILD_SUCC) {
                toastMsg("短信验证码已发送！");
            } else if (msg.arg1 == GET_VAILD_ERROR) {
                toastMsg("短信发送失败，请检查卡片信息后重试！");
            } else if (msg.arg1 == SET_SUCC) {
                // The existing WithdrawMagCardActivity entry is removed through ActivityManager
                // before a new one is started, and then this screen finishes.
                ActivityManager.getInstance().popActivity(WithdrawMagCardActivity.class);
                Intent intent = new Intent(WithdrawAddBankInfoActivity.this, WithdrawMagCardActivity.class);
                startActivity(intent);
                finish();
            } else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
                loadMsgToast("9000", "");
            } else if (msg.arg1 == SET_ERROR) {
                // In this class, only the SMS request attaches a server "msg", and it arrives with
                // GET_VAILD_ERROR, so this branch normally shows the fixed text.
                String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp == null) {
                    toastMsg("设置失败！");
                } else {
                    toastMsg(temp);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Button_next) {

            String code = edSmsValid.getText().toString();
            // Checked before the code itself, because without a successful SMS request there is no
            // transaction number to verify against.
            if (tracNo == null || tracNo.isEmpty()) {
                toastMsg("请确认填写信息正确后，再点击获取验证码！");
                return;
            }
            if (code == null || code.isEmpty()) {
                toastMsg("请输入验证码！");
                return;
            } else {
                mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The code is read again when the thread runs, so that value is the one
                        // sent.
                        String code = edSmsValid.getText().toString();
                        String jsonStr = WithdrawHttpUtils.addBankInfoPost(WithdrawAddBankInfoActivity.this, tracNo, code, true);
                        // A null reply ends here early, before parsing.
                        if (jsonStr == null) {
                            Message msg = new Message();
                            msg.arg1 = SET_ERROR;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        try {
                            JSONObject temp = new JSONObject(jsonStr);
                            // "8200" counts as success; "9000" maps to CERTIFICATE_TIMEOUT, and
                            // anything else is a plain failure.
                            if (temp.get("result").equals("8200")) {
                                Message msg = new Message();
                                msg.arg1 = SET_SUCC;
                                mHandler.sendMessage(msg);

                            } else if (temp.get("result").equals("9000")) {
                                Message msg = new Message();
                                msg.arg1 = CERTIFICATE_TIMEOUT;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.arg1 = SET_ERROR;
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

        } else if (v.getId() == R.id.image_explain) {
            // The phone explanation uses image 0, while the two card explanations below pass
            // drawables.
            CommBankExplainDialog dialog = new CommBankExplainDialog(this);
            dialog.setTitle(R.string.bankcard_title_phone);
            dialog.setContent(R.string.bankcard_explain4);
            dialog.setImageRes(0);
            dialog.show();
        } else if (v.getId() == R.id.text_vaild_time) {
            getSmsVaildCode();
        } else if (v.getId() == R.id.image_explain1) {
            CommBankExplainDialog dialog = new CommBankExplainDialog(this);
            dialog.setTitle(R.string.bankcard_title_explain1);
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit);
            dialog.show();
        } else if (v.getId() == R.id.image_explain2) {
            CommBankExplainDialog dialog = new CommBankExplainDialog(this);
            dialog.setTitle(R.string.bankcard_title_explain2);
            // Both card explanations use the same content text and differ only in title and image.
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit2);
            dialog.show();
        }
    }

    /**
     * 获取短信验证码值
     */
    private void getSmsVaildCode() {
        String mPhone = edPhone.getText().toString();
        if (mPhone == null || mPhone.isEmpty()) {
            toastMsg("请填写银行预留手机号！");
            return;
        }
        // The countdown starts before the request is made, so it runs even if the SMS request then
        // fails.
        validTimeCount.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only emptiness is checked for the phone; the expiry date and security code are
                // sent as typed, even if blank on a "DC" card with those rows hidden.
                String mPhone = edPhone.getText().toString();
                // The request combines the holder's name and ID from "peopleinfo", the card from
                // "bankinfo", and the phone number, expiry date and security code as typed now.
                PeopleBankInfo info = new PeopleBankInfo();
                info.setCardIdNumber(mPeopleBankInfo.getCardIdNumber());
                info.setCardInfo(mBankInfo);
                info.setName(mPeopleBankInfo.getName());
                info.setPhone(mPhone);
                info.setValidTime(edCardDate.getText().toString());
                info.setCcv(edCardVaildNum.getText().toString());
                String jsonStr = WithdrawHttpUtils.getBankPhoneSmsCodePost(WithdrawAddBankInfoActivity.this, info, true);
                try {
                    if (jsonStr == null) {
                        Message msg = new Message();
                        msg.arg1 = GET_VAILD_ERROR;
                        mHandler.sendMessage(msg);
                    } else {
                        JSONObject temp = new JSONObject(jsonStr);
                        if (temp.get("result").equals("8200")) {
                            // The "data" object must contain "tracNo"; if either is missing, a
                            // JSONException turns the reply into GET_VAILD_ERROR and tracNo stays
                            // unchanged.
                            JSONObject data = temp.getJSONObject("data");
                            tracNo = data.getString("tracNo");
                            Message msg = new Message();
                            msg.arg1 = GET_VAILD_SUCC;
                            mHandler.sendMessage(msg);

                        } else if (temp.get("result").equals("9000")) {
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = GET_VAILD_ERROR;
                            msg.obj = temp.get("msg");
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.arg1 = GET_VAILD_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
