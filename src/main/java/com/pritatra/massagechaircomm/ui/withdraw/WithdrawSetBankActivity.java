/*
 * Runs the screen where a user registers a withdrawal bank account, in one of two modes held in
 * mGeRenBankType and switched with two selector images or their labels. When mGeRenBankType is
 * true, typing 16 or more card digits looks the card up, an SMS code request then returns a
 * tracNo, and the Next button submits that tracNo with the typed code. Otherwise tapping the bank
 * name fetches bank names with codes, the user picks one or types a name to search again, and Next
 * submits card number, bank name, bank code and company name. Each network call runs on a new
 * thread and reports back through a Message whose arg1 is a result code, which mHandler turns into
 * view updates after dismissing any progress dialog.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.protocol.DuiGongBankInfo;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommBankExplainDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommListDialog;
import com.pritatra.massagechaircomm.ui.commdialog.ValidTimeCount;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable view, so onClick dispatches purely by
 * view id.
 */
public class WithdrawSetBankActivity extends BaseActivity implements View.OnClickListener {

    private EditText      edShenfenzhen;
    private EditText      edName;
    private EditText      edPhone;
    private EditText      edVaildCode;
    private EditText      edCardNum;
    private EditText      edCardDate;
    private EditText      edCardVaildNum;
    private EditText      edBankCode;
    private EditText      edGongSiName;
    private TextView      tvBankName;
    private Button        mTxVaild;
    private Dialog        mProgressDialog;
    private ValidTimeCount validTimeCount;
    private RelativeLayout mCardDateLayout, mCardVaildNumLayout;
    private LinearLayout mGeRenLayout, mGongSiLayout;
    private ImageView mGeRenImg, mGongSiImg;
    /**
     * Result of the latest successful lookup: a card lookup fills bank code, name, type and card
     * number, while a bank-name lookup replaces it with an empty BankCardInfo. Both submit paths
     * refuse to continue while it is null.
     */
    private BankCardInfo mBankInfo;
    /**
     * Bank chosen from a name lookup, set on a single result or a list pick and never cleared;
     * setDuiGongBankInfo needs its bank code.
     */
    private DuiGongBankInfo mDuiGongBankInfo;

    /**
     * bankInfoStr holds the binNum.txt asset text read in onCreate, or null if reading failed;
     * tracNo stays empty until an SMS code request succeeds, and setGeRenBankInfo refuses to
     * submit without it.
     */
    private String bankInfoStr = "", tracNo = "";

    /**
     * Result codes carried in Message.arg1; the handler's if-chain takes the first match, so they
     * must differ from each other and from CERTIFICATE_TIMEOUT.
     */
    private int SET_SUCC         = 0,
                SET_ERROR        = 1,
                QUERY_SUCC       = 2,
                QUERY_ERROR      = 3,
                GET_VAILD_SUCC   = 4,
                GET_VAILD_ERROR  = 5;
    /**
     * Set when a lookup thread starts and reset once its response arrives, so the text watcher
     * does not start a second lookup while one is in flight.
     */
    private boolean isQureyBank     = false;
    /**
     * Selects the mode: true runs the card lookup and SMS path, false the bank-name list path.
     * Only the selector clicks change it.
     */
    private boolean mGeRenBankType  = true;

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * activity; worker threads post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Done first for every message, so any result or failure closes the loading dialog;
            // progressDialogDismiss is a no-op when none is showing.
            progressDialogDismiss();
            if (msg.arg1 == QUERY_SUCC) {
                final List<DuiGongBankInfo> temp = (List<DuiGongBankInfo>) msg.obj;
                // A card lookup sends QUERY_SUCC without obj and leaves its data in mBankInfo; a
                // bank-name lookup sends the parsed list as obj.
                if (temp == null) {
                    tvBankName.setText(mBankInfo.getBankName());
                    // A card whose bank type is "CC" is rejected and the number cleared; the
                    // cleared text reaches the watcher with length 0, so no new lookup starts.
                    if (mBankInfo.getBankType().equals("CC")) {
                        UiUtils.toast(WithdrawSetBankActivity.this, false, "暂不支持信用卡提现功能，请更换存储卡！");
                        edCardNum.setText("");
                    }
                } else {
                    // Zero results only warn, one result is taken directly, and two or more are
                    // offered in a list dialog.
                    if (temp.size() == 0) {
                        UiUtils.toast(WithdrawSetBankActivity.this, false, "暂未查询到相关银行信息，请更换银行名称！");
                    } else if (temp.size() == 1) {
                        mDuiGongBankInfo = temp.get(0);
                        tvBankName.setText(mDuiGongBankInfo.getBankName());
                    } else {
                        List<String> list = new ArrayList<>();
                        for (int i=0; i<temp.size(); i++) {
                            list.add(temp.get(i).getBankName());
                        }
                        // Item texts are the bank names in server order, so a pick is matched back
                        // to its DuiGongBankInfo by name.
                        CommListDialog mPopMenuView = new CommListDialog(WithdrawSetBankActivity.this);
                        mPopMenuView.addItems(list);
                        mPopMenuView.show();
                        mPopMenuView.setOnItemClickListener(new CommListDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(String content) {
                                // An item containing 其他银行 does not select a bank; it opens an
                                // input dialog so the user can search by a typed name.
                                if (content.indexOf("其他银行")<0) {
                                    tvBankName.setText(content);
                                    for (DuiGongBankInfo ifo : temp) {
                                        // Takes the bank whose name is the chosen text.
                                        if (content.equals(ifo.getBankName())) {
                                            mDuiGongBankInfo = ifo;
                                            break;
                                        }
                                    }
                                } else {
                                    CommEditDialog commEditDialog = new CommEditDialog(WithdrawSetBankActivity.this);
                                    commEditDialog.setTitle("银行名称");
                                    commEditDialog.setHint("请输入银行名称");
                                    commEditDialog.setEyeImage(true);
                                    commEditDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                                        @Override
                                        public void onSave(final String content) {
                                            // The progress dialog is shown before the thread
                                            // starts, and the handler closes it when the search
                                            // result arrives.
                                            mProgressDialog = UiUtils.buildProgressDialog(WithdrawSetBankActivity.this, 0, R.string.loading_querybank_default);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // qureyDuiGongBankInfo blocks on the network, so it
                                                    // runs on a new thread and reports through mHandler
                                                    // like the other lookups.
                                                    qureyDuiGongBankInfo(content);
                                                }
                                            }).start();
                                        }
                                    });
                                    commEditDialog.show();
                                }
                            }
                        });
                    }
                }
            } else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
                // Every request path in this class routes a "9000" result here.
                loadMsgToast("9000", "");
            } else if (msg.arg1 == QUERY_ERROR) {
                // No QUERY_ERROR sender in this class sets obj, so these failures show nothing
                // beyond closing the progress dialog.
                String temp = msg.obj instanceof String ? (String)msg.obj : null;
                if (temp != null)
                    toastMsg(temp);
            } else if (msg.arg1 == GET_VAILD_SUCC) {
                toastMsg("短信验证码已发送！");
            } else if (msg.arg1 == GET_VAILD_ERROR) {
                String temp = msg.obj instanceof String ? (String)msg.obj : null;
                if (temp == null) {
                    toastMsg("短信发送失败，请重试！");
                } else {
                    toastMsg(temp);
                }
            } else if (msg.arg1 == SET_SUCC) {
                // finish() removes this screen, so going back from the success screen does not
                // return to the form.
                Intent intent = new Intent(WithdrawSetBankActivity.this, WithdrawSetSuccActivity.class);
                startActivity(intent);
                finish();
            } else if (msg.arg1 == SET_ERROR) {
                // Only the company submit path attaches the server "msg" field; other failures, or
                // a non-String msg, fall back to the generic text.
                String temp = msg.obj instanceof String ? (String)msg.obj : null;
                if (temp == null) {
                    toastMsg("设置失败！");
                } else {
                    toastMsg(temp);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);
        // Loaded once here; getBinNum and getBinName split this same string on every call.
        bankInfoStr = openBinNum(this);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.Button_next).setOnClickListener(this);
        findViewById(R.id.image_explain2).setOnClickListener(this);
        findViewById(R.id.image_explain1).setOnClickListener(this);

        edShenfenzhen = (EditText)findViewById(R.id.EditText_shengfengzheng);
        edName = (EditText)findViewById(R.id.EditText_name);
        edPhone = (EditText)findViewById(R.id.EditText_phone);
        edVaildCode = (EditText)findViewById(R.id.EditText_vaild);
        edCardNum = (EditText)findViewById(R.id.EditText_num);
        edCardDate = (EditText)findViewById(R.id.EditText_date);
        edCardVaildNum = (EditText)findViewById(R.id.EditText_saver);
        edBankCode = (EditText)findViewById(R.id.EditText_hanghao);
        edGongSiName = (EditText)findViewById(R.id.EditText_gongsiname);
        tvBankName = (TextView)findViewById(R.id.text_bank);
        tvBankName.setOnClickListener(this);
        mCardDateLayout = (RelativeLayout)findViewById(R.id.layout_date);
        mCardVaildNumLayout = (RelativeLayout)findViewById(R.id.layout_save);
        // The card date and security code rows start hidden, though getSmsVaildCode still demands
        // them for a "CC" card.
        mCardDateLayout.setVisibility(View.GONE);
        mCardVaildNumLayout.setVisibility(View.GONE);

        mTxVaild = (Button)findViewById(R.id.text_vaild_time);
        // Built once with 30000, 1000 and the SMS button, and started each time an SMS code
        // request passes validation.
        validTimeCount = new ValidTimeCount(30000, 1000, mTxVaild);
        mTxVaild.setOnClickListener(this);

        edCardNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        edCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the previous lookup has returned, each further edit leaving 16 or more
                // digits starts a new lookup, e.g. typing digits 16 to 19 can fire up to four. In
                // the other mode typing starts none.
                if (edCardNum.getText().toString().length()>=16&&!isQureyBank) {
                    if (mGeRenBankType) {
                        qureyBankInfo();
                    }
                }
            }
        });

        mGeRenImg = (ImageView)findViewById(R.id.image_geren);
        mGongSiImg = (ImageView)findViewById(R.id.image_gongsi);
        mGeRenLayout = (LinearLayout)findViewById(R.id.geren_layout);
        mGongSiLayout = (LinearLayout)findViewById(R.id.gongsi_layout);
        // mGeRenBankType is always true here, so the screen opens in card lookup mode; onClick
        // repeats these view changes when the mode switches.
        if (mGeRenBankType) {
            mGeRenImg.setImageResource(R.drawable.selected_selected_icon);
            mGongSiImg.setImageResource(R.drawable.selected_default_icon);
            mGeRenLayout.setVisibility(View.VISIBLE);
            mGongSiLayout.setVisibility(View.GONE);
        } else {
            mGongSiImg.setImageResource(R.drawable.selected_selected_icon);
            mGeRenImg.setImageResource(R.drawable.selected_default_icon);
            mGongSiLayout.setVisibility(View.VISIBLE);
            mGeRenLayout.setVisibility(View.GONE);
        }
        mGeRenImg.setOnClickListener(this);
        mGongSiImg.setOnClickListener(this);
        findViewById(R.id.text_bank_1).setOnClickListener(this);
        findViewById(R.id.text_bank_2).setOnClickListener(this);
    }

    /**
     * Called from the text watcher and from a tap on the bank name; the running thread checks
     * mGeRenBankType again, so a mode switch just before it starts picks the other lookup.
     */
    private void qureyBankInfo() {
        isQureyBank = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGeRenBankType) {
                    // The card number is read when the thread runs, which can be later than the
                    // edit that triggered it.
                    String jsonStr = WithdrawHttpUtils.queryBankInfoPost(WithdrawSetBankActivity.this, edCardNum.getText().toString(), true);
                    try {
                        // Reset before parsing, so a malformed response or a JSON error still
                        // allows the next lookup.
                        isQureyBank = false;
                        if (jsonStr == null) {
                            Message msg = new Message();
                            msg.arg1 = QUERY_ERROR;
                            mHandler.sendMessage(msg);
                        } else {
                            JSONObject temp = new JSONObject(jsonStr);
                            // "result" is compared as a String, so a numeric 8200 counts as
                            // failure; a missing "result" throws and is reported as QUERY_ERROR.
                            if (temp.get("result").equals("8200")) {
                                mBankInfo = new BankCardInfo();
                                JSONObject data = temp.getJSONObject("data");
                                mBankInfo.setBankCode(data.getString("bankCode"));
                                mBankInfo.setBankName(data.getString("bankName"));
                                mBankInfo.setBankType(data.getString("bankType"));
                                mBankInfo.setType(data.getString("type"));
                                // mBankInfo is filled on this thread before QUERY_SUCC is posted,
                                // so the handler reads a complete object.
                                mBankInfo.setCardNum(edCardNum.getText().toString());
                                Message msg = new Message();
                                msg.arg1 = QUERY_SUCC;
                                mHandler.sendMessage(msg);
                            } else if (temp.get("result").equals("9000")) {
                                Message msg = new Message();
                                msg.arg1 = CERTIFICATE_TIMEOUT;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.arg1 = QUERY_ERROR;
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.arg1 = QUERY_ERROR;
                        mHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                } else {
                    // In the other mode a tap on the bank name fetches names with an empty query
                    // string.
                    qureyDuiGongBankInfo("");
                }

            }
        }).start();
    }

    /**
     * Blocking network call; callers run it off the main thread. Shared by qureyBankInfo and the
     * typed-name search dialog.
     */
    private void qureyDuiGongBankInfo(String bankName) {
        String jsonStr = WithdrawHttpUtils.queryDuiGongBankInfoPost(WithdrawSetBankActivity.this, bankName, true);
        try {
            isQureyBank = false;
            if (jsonStr == null) {
                Message msg = new Message();
                msg.arg1 = QUERY_ERROR;
                mHandler.sendMessage(msg);
            } else {
                JSONObject temp = new JSONObject(jsonStr);
                if (temp.get("result").equals("8200")) {
                    // Replacing mBankInfo with an empty object lets setDuiGongBankInfo pass its
                    // null check, while getSmsVaildCode, which needs a bank type, then asks for
                    // the card again.
                    mBankInfo = new BankCardInfo();
                    JSONArray jsonArray = temp.getJSONObject("data").getJSONArray("bankNames");
                    List<DuiGongBankInfo> mInfo = new ArrayList<>();
                    // Each array entry becomes one DuiGongBankInfo, e.g. two entries give a
                    // two-item list and the handler opens the chooser.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        DuiGongBankInfo tempInfo = new DuiGongBankInfo();
                        tempInfo.setBankCode(object.getString("bankCode"));
                        tempInfo.setBankName(object.getString("bankName"));
                        mInfo.add(tempInfo);
                    }
                    Message msg = new Message();
                    msg.arg1 = QUERY_SUCC;
                    // Sent even when empty; the handler then warns that nothing matched.
                    msg.obj = mInfo;
                    mHandler.sendMessage(msg);
                } else if (temp.get("result").equals("9000")) {
                    Message msg = new Message();
                    msg.arg1 = CERTIFICATE_TIMEOUT;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = QUERY_ERROR;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            Message msg = new Message();
            msg.arg1 = QUERY_ERROR;
            mHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    // Reads the asset holding comma separated pairs of card bin and bank name
    private String openBinNum(Context context) {
        // Copies the asset in 1024-byte chunks until read returns -1, then decodes the whole
        // buffer at once.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String str = null;
        try {
            InputStream is = context.getResources().getAssets().open("binNum.txt");
            byte[] bytes = new byte[1024];
            int length = 0;
            while (true) {
                length = is.read(bytes);
                if (length == -1)
                    break;
                outputStream.write(bytes,0,length);
            }
            is.close();
            outputStream.close();
            // Decoded with the platform default charset; on IOException the method returns null.
            str = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Even positions of the split asset text are bins, parsed as longs; any non-numeric even entry
     * throws NumberFormatException.
     */
    private List<Long> getBinNum(Context context) {
        String[] binArr = bankInfoStr.split(",");
        List<Long> lon = new ArrayList<>();
        for (int i = 0; i < binArr.length; i++) {
            // For "100,A,200,B" this yields [100, 200], and getBinName yields [A, B].
            if (i % 2 == 0)
                lon.add(Long.parseLong(binArr[i]));
        }
        return lon;
    }

    /**
     * Odd positions are names, so index k here pairs with index k in getBinNum.
     */
    private List<String> getBinName(Context context) {
        String[] binArr = bankInfoStr.split(",");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < binArr.length; i++) {
            if (i % 2 != 0)
                list.add(binArr[i]);
        }
        return list;
    }

    /**
     * Looks the bin up among the parsed bins and returns the paired name followed by ":" and a
     * newline, or an empty string when absent; with "100,A,200,B", bin 200 gives "B:" plus
     * newline.
     */
    public String getNameOfBank(Context context, long binNum) {
        Log.e("bankbin.code", "bankBin: " + binNum);
        int index = binarySearch(getBinNum(context), binNum);

        if (index == -1) {
            return "";
        } else {

            return getBinName(context).get(index) + ":" + "\n";
        }
    }

    /**
     * Halving search over a list that must be sorted ascending; returns the matching index or -1.
     */
    public int binarySearch(List<Long> srcArray, long des) {
        int start = 0;
        int end = srcArray.size() - 1;

        while (start <= end) {
            // For [100, 200, 300] and 300: middle 1 holds 200, so start becomes 2; middle 2
            // matches and 2 is returned.
            int middle = (start + end) / 2;

            if (des == srcArray.get(middle)) {
                return middle;
            }

            if (des < srcArray.get(middle)) {
                end = middle - 1;
            } else {
                start = middle + 1;
            }
        }

        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setGeRenBankInfo() {
        // Validated here on the main thread, then read again inside the worker thread.
        String code = edVaildCode.getText().toString();
        // tracNo exists only after a successful SMS code request, so that step must come first.
        if (tracNo==null||tracNo.isEmpty()) {
            toastMsg("请确认填写信息正确后，再点击获取验证码！");
        } else if (code == null || code.isEmpty()) {
            toastMsg("请输入验证码！");
        } else {
            mProgressDialog = UiUtils.buildProgressDialog(WithdrawSetBankActivity.this, 0, R.string.loading_text_default);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String code = edVaildCode.getText().toString();
                    // Sends only tracNo and the code; the card and owner details went to the
                    // server with the SMS request.
                    String jsonStr = WithdrawHttpUtils.addBankInfoPost(WithdrawSetBankActivity.this, tracNo, code, true);
                    // A null response counts as failure and sends SET_ERROR without a message.
                    if (jsonStr == null) {
                        Message msg = new Message();
                        msg.arg1 = SET_ERROR;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    try {
                        JSONObject temp = new JSONObject(jsonStr);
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
    }

    /**
     * Submit for the bank-name mode; the checks run in order and the first failure is the only one
     * shown.
     */
    private void setDuiGongBankInfo() {
        String mName = edGongSiName.getText().toString();
        String mCardNum = edCardNum.getText().toString();
        String mBankName = tvBankName.getText().toString();
        // mBankInfo is non-null after any successful lookup, including the bank-name lookup, which
        // leaves it empty.
        if (mCardNum==null||mCardNum.isEmpty()||mBankInfo==null) {
            toastMsg("请填写正确的银行卡号！");
        } else if (mName==null||mName.isEmpty()) {
            toastMsg("请填写名称！");
        }     else if (mBankName==null||mBankName.isEmpty()) {
            toastMsg("请填写银行名称！");
        }  else if (mDuiGongBankInfo==null||mDuiGongBankInfo.getBankCode()==null||mDuiGongBankInfo.getBankCode().isEmpty()) {
            toastMsg("未查询到正确的银行行号，请检查银行名称是否正确！");
        } else {
            mProgressDialog = UiUtils.buildProgressDialog(WithdrawSetBankActivity.this, 0, R.string.loading_text_default);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built from the views as they read when the thread runs, with the bank code
                    // from the chosen lookup result.
                    BankCardInfo info = new BankCardInfo();
                    info.setCardNum(edCardNum.getText().toString());
                    info.setBankName(tvBankName.getText().toString());
                    info.setBankCode(mDuiGongBankInfo.getBankCode());
                    String jsonStr = WithdrawHttpUtils.addDuiGongBankPost(WithdrawSetBankActivity.this, info, edGongSiName.getText().toString(), true);
                    if (jsonStr == null) {
                        Message msg = new Message();
                        msg.arg1 = SET_ERROR;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    try {
                        JSONObject temp = new JSONObject(jsonStr);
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
                            // Carries the server "msg" field so the handler can show it when it is
                            // a String.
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

    @Override
    public void onClick(View view) {
        // Next submits according to the current mode, so the mode chosen at tap time decides which
        // fields are checked.
        if (view.getId()== R.id.Button_next) {
            if (mGeRenBankType) {
                setGeRenBankInfo();
            } else {
                setDuiGongBankInfo();
            }
        } else if (view.getId()== R.id.image_explain1) {
            CommBankExplainDialog dialog = new CommBankExplainDialog(WithdrawSetBankActivity.this);
            dialog.setTitle(R.string.bankcard_title_explain1);
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit);
            dialog.show();
        } else if (view.getId()== R.id.image_explain2) {
            CommBankExplainDialog dialog = new CommBankExplainDialog(WithdrawSetBankActivity.this);
            dialog.setTitle(R.string.bankcard_title_explain2);
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit2);
            dialog.show();
        } else if (view.getId()== R.id.text_vaild_time) {
            getSmsVaildCode();
        } else if (view.getId()== R.id.text_bank) {
            // The dialog is built before the lookup thread starts; the handler closes it on any
            // response.
            mProgressDialog = UiUtils.buildProgressDialog(WithdrawSetBankActivity.this, 0, R.string.loading_querybank_default);
            qureyBankInfo();
        } else if (view.getId()== R.id.image_geren||view.getId()== R.id.text_bank_1) {
            // Switching modes changes only the flag and the views; earlier lookup results stay in
            // mBankInfo and mDuiGongBankInfo.
            mGeRenBankType = true;
            mGeRenImg.setImageResource(R.drawable.selected_selected_icon);
            mGongSiImg.setImageResource(R.drawable.selected_default_icon);
            mGeRenLayout.setVisibility(View.VISIBLE);
            mGongSiLayout.setVisibility(View.GONE);
        } else if (view.getId()== R.id.image_gongsi||view.getId()== R.id.text_bank_2) {
            mGeRenBankType = false;
            mGongSiImg.setImageResource(R.drawable.selected_selected_icon);
            mGeRenImg.setImageResource(R.drawable.selected_default_icon);
            mGongSiLayout.setVisibility(View.VISIBLE);
            mGeRenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the card and owner fields, starts the button timer, then asks the server to send
     * an SMS code and stores the returned tracNo.
     */
    private void getSmsVaildCode() {
        String mShenfenzhen = edShenfenzhen.getText().toString();
        String mName = edName.getText().toString();
        String mPhone = edPhone.getText().toString();
        String mCardNum = edCardNum.getText().toString();
        String mCardDate = edCardDate.getText().toString();
        String mCardVaildNum = edCardVaildNum.getText().toString();
        // A company bank lookup leaves mBankInfo without a bank type; the card needs its own lookup.
        if (mCardNum==null||mCardNum.isEmpty()||mBankInfo==null||mBankInfo.getBankType()==null) {
            toastMsg("请填写正确的银行卡号！");
        } else if (mName==null||mName.isEmpty()) {
            toastMsg("请填写名称！");
        } else if (mPhone==null||mPhone.isEmpty()) {
            toastMsg("请填写银行预留手机号！");
        } else if (mShenfenzhen==null||mShenfenzhen.isEmpty()) {
            toastMsg("请填写身份证号码！");
        } else {
            // A "CC" card also needs the date and security code fields before a code is requested.
            if (mBankInfo.getBankType().equals("CC")) {
                if (mCardDate == null || mCardDate.isEmpty()) {
                    toastMsg("请填写银行卡的有效日期！");
                    return;
                } else if(mCardVaildNum == null || mCardVaildNum.isEmpty()) {
                    toastMsg("请填写银行卡的安全码！");
                    return;
                }
            }
            // The timer starts before the request is sent, so it runs even if the request later
            // fails.
            validTimeCount.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Values are read again on the worker thread, so edits made after the tap are
                    // what get sent.
                    String mShenfenzhen = edShenfenzhen.getText().toString();
                    String mName = edName.getText().toString();
                    String mPhone = edPhone.getText().toString();
                    String mCardNum = edCardNum.getText().toString();
                    String mCardDate = edCardDate.getText().toString();
                    String mCardVaildNum = edCardVaildNum.getText().toString();
                    PeopleBankInfo info = new PeopleBankInfo();
                    info.setCardIdNumber(mShenfenzhen);
                    // Passes the shared mBankInfo object from the last card lookup.
                    info.setCardInfo(mBankInfo);
                    info.setName(mName);
                    info.setCcv(mCardVaildNum);
                    info.setValidTime(mCardDate);
                    info.setPhone(mPhone);
                    String jsonStr = WithdrawHttpUtils.getBankPhoneSmsCodePost(WithdrawSetBankActivity.this, info, true);
                    try {
                        if (jsonStr == null) {
                            Message msg = new Message();
                            msg.arg1 = GET_VAILD_ERROR;
                            mHandler.sendMessage(msg);
                        } else {
                            JSONObject temp = new JSONObject(jsonStr);
                            if (temp.get("result").equals("8200")) {
                                JSONObject data = temp.getJSONObject("data");
                                // Written on the worker thread before GET_VAILD_SUCC is posted; a
                                // later successful request overwrites it.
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
                                // The server "msg" is shown only when it is a String; otherwise
                                // the handler uses its default text.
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

    /**
     * Clearing the field after dismissing makes repeated calls from later messages harmless.
     */
    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
