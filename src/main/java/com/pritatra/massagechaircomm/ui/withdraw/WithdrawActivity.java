/*
 * Lets the user withdraw an amount to one of their bank cards. The intent supplies the card list
 * and the withdrawable total, and the first card is the starting choice until another is picked.
 * Tapping next checks the amount, stores it in money, and asks for the withdrawal password.
 * validPayPsw checks the password on a worker thread; on success mHandler calls postWithdraw with
 * the stored payPsw, which sends money and mCurBankInfo. Both worker threads report back only
 * through mHandler, using arg1 codes.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommSuccDialog;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image_icon;
    private TextView name;
    private TextView cardNo;
    private EditText edMoney;
    //银行卡列表数据
    private List<PeopleBankInfo> mBankCardList = new ArrayList<PeopleBankInfo>();
    /**
     * Card the withdraw request uses; it starts as the first list entry and is replaced whenever a
     * card comes back from the picker.
     */
    private PeopleBankInfo mCurBankInfo;
    private Dialog mProgressDialog;
    /**
     * Codes carried in Message.arg1 from the worker threads to mHandler; they must differ from
     * each other and from CERTIFICATE_TIMEOUT, or branches in handleMessage would collide.
     */
    private int WITHDRAW_SUCC = 1;
    private int WITHDRAW_ERROR = 2;

    private int PAYPSW_ERROR = 5;
    private int PAYPSW_SUCC = 6;

    /**
     * 提现密码
     */
    private String payPsw = "";
    /**
     * The amount as checked when "next" was tapped; the withdraw request sends it.
     */
    private String money = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mCurBankInfo = (PeopleBankInfo) data.getSerializableExtra("card");
            name = (TextView) findViewById(R.id.text_name);
            PeopleBankInfo info = mCurBankInfo;
            name.setText(info.getCardInfo().getBankName());
            image_icon.setImageResource(BankIconUtils.getBankIcon(info.getCardInfo().getBankName()));
            cardNo = (TextView) findViewById(R.id.text_num);
            // Shows only the last four characters of the card number; for example "6222001234"
            // becomes "1234".
            String num = info.getCardInfo().getCardNum().substring(info.getCardInfo().getCardNum().length() - 4, info.getCardInfo().getCardNum().length());
            cardNo.setText("尾号为" + num + "的银行卡");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // The list must hold at least one card, because the next line reads index 0 with no check.
        mBankCardList = (List<PeopleBankInfo>) getIntent().getSerializableExtra("bankInfo");
        mCurBankInfo = mBankCardList.get(0);
        initView();

    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawActivity.this.finish();
            }
        });

        findViewById(R.id.Button_next).setOnClickListener(this);
        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.all_value).setOnClickListener(this);

        name = (TextView) findViewById(R.id.text_name);
        PeopleBankInfo info = mBankCardList.get(0);
        name.setText(info.getCardInfo().getBankName());

        image_icon = (ImageView) findViewById(R.id.image_icon);
        image_icon.setImageResource(BankIconUtils.getBankIcon(info.getCardInfo().getBankName()));
        cardNo = (TextView) findViewById(R.id.text_num);
        // Same last-four display as in onActivityResult.
        String num = info.getCardInfo().getCardNum().substring(info.getCardInfo().getCardNum().length() - 4, info.getCardInfo().getCardNum().length());
        cardNo.setText("尾号为" + num + "的银行卡");

        TextView value = (TextView) findViewById(R.id.value);
        // The total is shown exactly as received, with no formatting; the all_value button later
        // copies this same string into the amount.
        String total = getIntent().getStringExtra("total");

        value.setText("可提现的总额为：¥" + total);

        edMoney = (EditText) findViewById(R.id.text_money);
        edMoney.setText("100");
        // Cursor goes after the three characters of the default "100".
        edMoney.setSelection(3);

        // Keeps typed amounts in money form. Calling setText inside onTextChanged fires this
        // listener again, but the second pass finds the text already fixed and changes nothing.
        edMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // A leading point gets a zero in front: ".5" becomes "0.5", and the cursor moves
                // one place past the old length.
                if (text.indexOf(".") == 0) {
                    edMoney.setText("0" + s);
                    edMoney.setSelection(text.length() + 1);
                }

                if (text.contains(".")) {
                    int index = text.indexOf(".");
                    // Allows at most two digits after the point: for "12.345" the index is 2, and
                    // 5 < 6, so the text is cut to "12.34".
                    if (index + 3 < text.length()) {
                        text = text.substring(0, index + 3);
                        edMoney.setText(text);
                        edMoney.setSelection(text.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Clears the field after dismissing so that repeated calls do nothing; the handler calls this
     * on every message, including ones that never showed a dialog.
     */
    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the thread that created the activity, so the dialogs and toasts happen there. obj
     * may carry the server's "msg" value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialogDismiss();
            if (msg.arg1 == WITHDRAW_SUCC) {
                CommSuccDialog dialog = new CommSuccDialog(WithdrawActivity.this);
                dialog.setContent("提现操作成功!");
                dialog.setCloseActivity(true);
                dialog.show();
                dialog.setOnSetListener(new CommSuccDialog.OnSetListener() {
                    @Override
                    public void okListener() {
                        WithdrawActivity.this.finish();
                    }

                    @Override
                    public void closeListener() {
                        WithdrawActivity.this.finish();
                    }
                });

            } else if (msg.arg1 == WITHDRAW_ERROR) {
                // The server's "msg" may be missing or not a String, and then a fixed failure text
                // is shown instead.
                String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp == null) {
                    toastMsg("提现失败！");
                } else {
                    toastMsg(temp);
                }
            } else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
                // A "9000" result from either request lands here.
                loadMsgToast("9000", "");
            } else if (msg.arg1 == PAYPSW_ERROR) {
                toastMsg("提现密码错误！");
            } else if (msg.arg1 == PAYPSW_SUCC) {
                // Second step of the chain: the withdrawal is sent only after the password check
                // returned "8200".
                postWithdraw(payPsw);
            }
        }
    };

    /**
     * 验证提现密码
     */
    private void validPayPsw(final String content) {
        // The check runs off the UI thread; every outcome, including a null reply, posts exactly
        // one message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = WithdrawHttpUtils.validPayPsw(WithdrawActivity.this, content, true);
                try {
                    if (jsonStr == null) {
                        Message msg = new Message();
                        msg.arg1 = PAYPSW_ERROR;
                        mHandler.sendMessage(msg);
                    } else {
                        JSONObject temp = new JSONObject(jsonStr);
                        // "8200" is the only result treated as success; "9000" maps to
                        // CERTIFICATE_TIMEOUT, and any other value counts as a wrong password.
                        if (temp.get("result").equals("8200")) {
                            Message msg = new Message();
                            msg.arg1 = PAYPSW_SUCC;
                            mHandler.sendMessage(msg);
                        } else if (temp.get("result").equals("9000")) {
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = PAYPSW_ERROR;
                            msg.obj = temp.get("msg");
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.arg1 = PAYPSW_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Button_next) {
            // toString() on Editable text gives a String, so in practice only the empty test
            // matters.
            if (edMoney.getText().toString() == null || edMoney.getText().toString().isEmpty()) {
                toastMsg("提现金额不能为空！");
                return;
            } else {
                // Amounts below 1 are refused; "0.99" is rejected and "1" passes.
                if (Float.valueOf(edMoney.getText().toString()) < 1) {
                    toastMsg("提现金额不能低于1元！");
                    return;
                }
            }
            // The amount is taken here, so edits made while the password dialog is open do not
            // change what is sent.
            money = edMoney.getText().toString();
            CommEditDialog dialog = new CommEditDialog(this);
            dialog.setTitle("提现密码");
            dialog.setHint("输入提现密码");
            dialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                @Override
                public void onSave(String content) {
                    // Kept in a field because the handler needs it after validation, when this
                    // callback is gone.
                    payPsw = content;
                    validPayPsw(content);
                }
            });
            dialog.show();

        } else if (v.getId() == R.id.all_value) {
            // Fills the amount with the full total string; the two-decimal filter then applies to
            // it.
            edMoney = (EditText) findViewById(R.id.text_money);
            String total = getIntent().getStringExtra("total");
            edMoney.setText(total);
        } else if (v.getId() == R.id.layout1) {
            Intent intent = new Intent(this, WithdrawSelectBankActivity.class);
            intent.putExtra("bankInfo", (Serializable) mBankCardList);
            // Request code 0; the chosen card returns through onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 发送提现请求网络请求
     *
     * @param psw 提现密码
     */
    private void postWithdraw(final String psw) {
        // The progress dialog is shown before the thread starts, and mHandler dismisses it on any
        // reply.
        mProgressDialog = UiUtils.buildProgressDialog(this, null, "正在提现，请稍等……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The amount is the checked one, sent as the raw string. The card is mCurBankInfo
                // at that moment.
                String jsonStr = WithdrawHttpUtils.withdrawPost(WithdrawActivity.this, mCurBankInfo, psw, money, true);
                try {
                    if (jsonStr == null) {
                        Message msg = new Message();
                        msg.arg1 = WITHDRAW_ERROR;
                        mHandler.sendMessage(msg);
                    } else {
                        JSONObject temp = new JSONObject(jsonStr);
                        // Same result mapping as validPayPsw, but a failure carries the server's
                        // "msg" so the handler can show it.
                        if (temp.get("result").equals("8200")) {
                            Message msg = new Message();
                            msg.arg1 = WITHDRAW_SUCC;
                            mHandler.sendMessage(msg);

                        } else if (temp.get("result").equals("9000")) {
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = WITHDRAW_ERROR;
                            msg.obj = temp.get("msg");
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.arg1 = WITHDRAW_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
