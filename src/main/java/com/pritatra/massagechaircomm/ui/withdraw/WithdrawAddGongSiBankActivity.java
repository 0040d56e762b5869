/*
 * Lets the user register a company bank account for withdrawals, with a personal-card path that
 * runs only while mGeRenBankType is true; initView shows the company fields and hides the personal
 * ones. Each network step, whether a bank lookup, an SMS code request or the final submit, runs
 * WithdrawHttpUtils on a new worker thread and parses the JSON "result" field: "8200" means
 * success, "9000" an expired key, and anything else failure. Workers report back only by sending a
 * Message whose arg1 holds a status code to mHandler, which updates the UI on the main thread and
 * first dismisses any progress dialog. The steps must run in order: a bank query has to succeed
 * (setting mBankInfo, and for company accounts mDuiGongBankInfo) before Next is accepted, and the
 * personal path also needs tracNo from a successful SMS request.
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
 * 添加银行卡
 */
public class WithdrawAddGongSiBankActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once by the validation checks on the main thread and read again inside the worker
     * threads, so a request sends whatever the fields hold when the worker runs.
     */
    private EditText edCardNum, edCardDate, edCardVaildNum, edGongSiName, edBankCode;
    private EditText edShenfenzhen, edName, edPhone, edVaildCode;
    private Button mTxVaild;
    private TextView tvBankName;
    private RelativeLayout mCardDateLayout, mCardVaildNumLayout, mBankTypeLayout;
    private ImageView mGeRenImg, mGongSiImg;
    private LinearLayout mGeRenLayout, mGongSiLayout;
    /**
     * Created just before a background request and closed by progressDialogDismiss when the
     * handler receives any message.
     */
    private Dialog mProgressDialog;
    /**
     * Built in initView with a 30000 ms total and a 1000 ms step for mTxVaild, and started by
     * getSmsVaildCode before the SMS request goes out.
     */
    private ValidTimeCount validTimeCount;
    /**
     * Whole text of the binNum.txt asset, read once in onCreate, split on commas by getBinNum and
     * getBinName; null if the asset could not be read.
     */
    private String bankInfoStr = "";
    /**
     * Transaction number taken from the "data" object of a successful SMS-code response;
     * setGeRenBankInfo will not submit while it is empty.
     */
    private String tracNo = "";
    /**
     * Status codes carried in Message.arg1; handleMessage picks its branch from this value alone,
     * so they must stay distinct from each other and from CERTIFICATE_TIMEOUT.
     */
    private int SET_SUCC = 0;   //银行卡信息设置成功
    private int SET_ERROR = 1;  //银行卡信息设置失败
    private int QUERY_SUCC = 2;  //银行卡信息查询成功
    private int QUERY_ERROR = 3;   //银行卡信息查询失败
    private int GET_VAILD_SUCC = 4;  //获取验证码成功
    private int GET_VAILD_ERROR = 5;  //获取验证码失败
    /**
     * Set before a bank query starts and cleared as soon as its response string arrives, so the
     * card-number watcher never starts a second query while one is in flight.
     */
    private boolean isQureyBank = false;  //是否正在查询银行卡信息
    /**
     * Chooses between the personal and company branches in qureyBankInfo, the card-number watcher
     * and the Next button.
     */
    private boolean mGeRenBankType = false;
    /**
     * The personal query fills it from the response; a successful company query stores an empty
     * instance, and that alone lets setDuiGongBankInfo's null check pass.
     */
    private BankCardInfo mBankInfo;  //银行卡信息
    /**
     * The bank entry the user ended up with; its bank code is the one submitted by
     * setDuiGongBankInfo.
     */
    private DuiGongBankInfo mDuiGongBankInfo;  //对公账号银行卡信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);
        // Loaded once up front so later BIN lookups only split an in-memory string instead of
        // reopening the asset.
        bankInfoStr = openBinNum(this);
        initView();
    }

    /**
     * Binds views and listeners and sets the initial visibility for the company-account layout.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.Button_next).setOnClickListener(this);
        findViewById(R.id.image_explain2).setOnClickListener(this);
        findViewById(R.id.image_explain1).setOnClickListener(this);
        edShenfenzhen = (EditText) findViewById(R.id.EditText_shengfengzheng);
        edName = (EditText) findViewById(R.id.EditText_name);
        edPhone = (EditText) findViewById(R.id.EditText_phone);
        edVaildCode = (EditText) findViewById(R.id.EditText_vaild);
        edCardNum = (EditText) findViewById(R.id.EditText_num);
        edCardDate = (EditText) findViewById(R.id.EditText_date);
        edCardVaildNum = (EditText) findViewById(R.id.EditText_saver);
        edBankCode = (EditText) findViewById(R.id.EditText_hanghao);
        edGongSiName = (EditText) findViewById(R.id.EditText_gongsiname);
        tvBankName = (TextView) findViewById(R.id.text_bank);
        tvBankName.setOnClickListener(this);
        mCardDateLayout = (RelativeLayout) findViewById(R.id.layout_date);
        mCardVaildNumLayout = (RelativeLayout) findViewById(R.id.layout_save);
        // Expiry-date and security-code rows start hidden, yet getSmsVaildCode still demands both
        // when the card type is "CC".
        mCardDateLayout.setVisibility(View.GONE);
        mCardVaildNumLayout.setVisibility(View.GONE);
        mTxVaild = (Button) findViewById(R.id.text_vaild_time);
        // 30 * 1000 = 30000 ms countdown with 1000 ms ticks, so the SMS button counts down for 30
        // seconds.
        validTimeCount = new ValidTimeCount(30 * 1000, 1000, mTxVaild);
        mTxVaild.setOnClickListener(this);
        // Numeric input only, which keeps the text pure digits for the length check in the
        // watcher.
        edCardNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        edCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //正在查询银行卡信息或对公账号就不查询银行卡信息
                if (edCardNum.getText().toString().length() >= 16 && !isQureyBank && mGeRenBankType) {
                    qureyBankInfo();
                }
            }
        });
        mGeRenImg = (ImageView) findViewById(R.id.image_geren);
        mGongSiImg = (ImageView) findViewById(R.id.image_gongsi);
        mGeRenLayout = (LinearLayout) findViewById(R.id.geren_layout);
        mGongSiLayout = (LinearLayout) findViewById(R.id.gongsi_layout);
        mBankTypeLayout = (RelativeLayout) findViewById(R.id.bank_type);
        // Bank-type row and personal layout hidden, company layout shown, matching mGeRenBankType
        // being false.
        mBankTypeLayout.setVisibility(View.GONE);
        mGongSiLayout.setVisibility(View.VISIBLE);
        mGeRenLayout.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.image_step);
        image.setVisibility(View.GONE);
        findViewById(R.id.text_bank_1).setOnClickListener(this);
        findViewById(R.id.text_bank_2).setOnClickListener(this);
    }

    /**
     * 查询银行卡信息
     */
    private void qureyBankInfo() {
        // Set on the calling thread before the worker starts, so a watcher event arriving in
        // between already sees the query as running.
        isQureyBank = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGeRenBankType) { //个人账号参数
                    // Blocking network call made off the main thread; the third argument is passed
                    // through to WithdrawHttpUtils unchanged.
                    String jsonStr = WithdrawHttpUtils.queryBankInfoPost(WithdrawAddGongSiBankActivity.this,
                            edCardNum.getText().toString(), true);
                    try {
                        // Cleared before parsing, so a malformed response that throws still lets
                        // the watcher start a new query.
                        isQureyBank = false;
                        if (jsonStr == null) {  //银行卡号查询失败
                            Message msg = new Message();
                            msg.arg1 = QUERY_ERROR;
                            mHandler.sendMessage(msg);
                        } else {
                            JSONObject temp = new JSONObject(jsonStr);
                            // The "result" value must be the string "8200"; a missing key throws
                            // JSONException and a non-string value fails equals, and both end in
                            // QUERY_ERROR.
                            if (temp.get("result").equals("8200")) {  //查询成功
                                // msg.obj stays null for this success, and the handler relies on
                                // that null to tell a personal card result from a company bank
                                // list.
                                mBankInfo = new BankCardInfo();
                                JSONObject data = temp.getJSONObject("data");
                                mBankInfo.setBankCode(data.getString("bankCode"));
                                mBankInfo.setBankName(data.getString("bankName"));
                                mBankInfo.setBankType(data.getString("bankType"));
                                mBankInfo.setType(data.getString("type"));
                                mBankInfo.setCardNum(edCardNum.getText().toString());
                                Message msg = new Message();
                                msg.arg1 = QUERY_SUCC;
                                mHandler.sendMessage(msg);
                            } else if (temp.get("result").equals("9000")) {  //秘钥过期
                                Message msg = new Message();
                                // The expired-key case is kept separate so the handler can route
                                // it to loadMsgToast instead of a plain failure.
                                msg.arg1 = CERTIFICATE_TIMEOUT;
                                mHandler.sendMessage(msg);
                            } else {   //查询失败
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
                } else {  //公司账号参数
                    // Company mode ignores the card number and fetches bank names with an empty
                    // name filter, on the same worker thread.
                    qureyDuiGongBankInfo("");
                }
            }
        }).start();
    }

    /**
     * 查询公司银行卡所属信息
     */
    private void qureyDuiGongBankInfo(String bankName) {
        // Runs synchronously on the caller's thread; both callers reach it from a worker thread
        // because the HTTP call blocks.
        String jsonStr = WithdrawHttpUtils.queryDuiGongBankInfoPost(this, bankName, true);
        try {
            // Cleared before parsing for the same reason as in the personal branch.
            isQureyBank = false;
            if (jsonStr == null) {  //银行卡号查询失败
                Message msg = new Message();
                msg.arg1 = QUERY_ERROR;
                mHandler.sendMessage(msg);
            } else {
                JSONObject temp = new JSONObject(jsonStr);
                if (temp.get("result").equals("8200")) {  //查询成功
                    // Empty placeholder whose only role is to mark that a company query has
                    // succeeded; setDuiGongBankInfo checks it for null.
                    mBankInfo = new BankCardInfo();
                    JSONObject data = temp.getJSONObject("data");
                    // Each entry must carry both "bankCode" and "bankName"; one missing key
                    // throws, discards the whole list, and reports QUERY_ERROR.
                    JSONArray jsonArray = data.getJSONArray("bankNames");
                    List<DuiGongBankInfo> mInfo = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        DuiGongBankInfo tempInfo = new DuiGongBankInfo();
                        tempInfo.setBankCode(object.getString("bankCode"));
                        tempInfo.setBankName(object.getString("bankName"));
                        mInfo.add(tempInfo);
                    }
                    Message msg = new Message();
                    msg.arg1 = QUERY_SUCC;
                    // A non-null list in obj, possibly empty, is how the handler recognises a
                    // company result.
                    msg.obj = mInfo;
                    mHandler.sendMessage(msg);
                } else if (temp.get("result").equals("9000")) {  //秘钥过期
                    Message msg = new Message();
                    msg.arg1 = CERTIFICATE_TIMEOUT;
                    mHandler.sendMessage(msg);
                } else {   //查询失败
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

    /**
     * 获取银行卡bin码信息
     */
    private String openBinNum(Context context) {
        // Reads the asset in 1024-byte chunks into memory and converts it with the platform
        // default charset.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String str = null;
        try {
            InputStream is = context.getResources().getAssets().open("binNum.txt");
            byte[] bytes = new byte[1024];
            int length = 0;
            while ((length = is.read(bytes)) != -1) {
                outputStream.write(bytes, 0, length);
            }
            is.close();
            outputStream.close();
            str = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the even-indexed comma fields as numbers, e.g. "100,A,200,B" gives [100, 200];
     * Long.parseLong does not trim, so any field with spaces or a line break throws
     * NumberFormatException.
     */
    private List<Long> getBinNum(Context context) {
        String[] binArr = bankInfoStr.split(",");
        List<Long> lon = new ArrayList<>();
        for (int i = 0; i < binArr.length; i++) {
            if (i % 2 == 0) {
                lon.add(Long.parseLong(binArr[i]));
            }
        }
        return lon;
    }

    /**
     * Returns the odd-indexed fields, e.g. "100,A,200,B" gives [A, B], so position i here names
     * the number at position i from getBinNum.
     */
    private List<String> getBinName(Context context) {
        String[] binArr = bankInfoStr.split(",");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < binArr.length; i++) {
            if (i % 2 != 0) {
                list.add(binArr[i]);
            }
        }
        return list;
    }

    /**
     * 银行名字反查
     */
    public String getNameOfBank(Context context, long bankBin) {
        // Logs the searched BIN at error level under the "dev.code" tag.
        Log.e("dev.code", "bankBin: " + bankBin);
        List<Long> numlist;
        int index;
        numlist = getBinNum(context);
        // The binary search only works if the numbers in the asset are stored in ascending order.
        index = binarySearch(numlist, bankBin);
        // A BIN not in the table yields an empty string; a match yields the bank name followed by
        // ":" and a newline.
        if (index == -1)
            return "";
        else
            return getBinName(context).get(index) + ":\n";
    }

    /**
     * Standard binary search over a list sorted ascending, returning the index of des or -1; e.g.
     * in [100, 200, 300] for 300: middle 1 holds 200 < 300 so low becomes 2, then middle 2 matches
     * and 2 is returned. With duplicates, any one matching index may come back.
     */
    public int binarySearch(List<Long> srcArray, long des) {
        int low = 0;
        int high = srcArray.size() - 1;
        while (low <= high) {
            int middle = (low + high) / 2;
            // Comparing a long with the Long from the list unboxes it, so values are compared, not
            // references.
            if (des == srcArray.get(middle)) {
                return middle;
            } else if (des < srcArray.get(middle)) {
                high = middle - 1;
            } else {
                low = middle + 1;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass.
        super.onDestroy();
    }

    /**
     * 设置个人银行卡信息
     */
    private void setGeRenBankInfo() {
        String code = edVaildCode.getText().toString();
        // tracNo exists only after a successful SMS-code request, so this check forces the SMS
        // step to come first.
        if (tracNo == null || tracNo.isEmpty()) {
            toastMsg("请确认填写信息正确后，再点击获取验证码！");
            return;
        }
        if (code == null || code.isEmpty()) {
            toastMsg("请输入验证码！");
            return;
        }
        // Dialog shown on the main thread before the worker starts; whichever message the worker
        // sends will close it.
        mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = edVaildCode.getText().toString();
                String jsonStr = WithdrawHttpUtils.addBankInfoPost(WithdrawAddGongSiBankActivity.this, tracNo, code, true);
                // A null response means the request failed; SET_ERROR without obj makes the
                // handler show its generic failure toast.
                if (jsonStr == null) {
                    Message msg = new Message();
                    msg.arg1 = SET_ERROR;
                    mHandler.sendMessage(msg);
                    return;
                }
                try {
                    JSONObject temp = new JSONObject(jsonStr);
                    // Success leads to SET_SUCC, which opens the success screen and closes this
                    // one.
                    if (temp.get("result").equals("8200")) {
                        Message msg = new Message();
                        msg.arg1 = SET_SUCC;
                        mHandler.sendMessage(msg);
                    } else if (temp.get("result").equals("9000")) {  //秘钥过期
                        Message msg = new Message();
                        msg.arg1 = CERTIFICATE_TIMEOUT;
                        mHandler.sendMessage(msg);
                    } else {   //失败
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

    /**
     * 设置对公银行卡信息
     */
    private void setDuiGongBankInfo() {
        String mName = edGongSiName.getText().toString();
        String mCardNum = edCardNum.getText().toString();
        String mBankName = tvBankName.getText().toString();
        String mBankCode = edBankCode.getText().toString();
        // mBankInfo is non-null only after a bank query has succeeded, so the checks run in order:
        // card number, name, bank name, bank code.
        if (mCardNum == null || mCardNum.isEmpty() || mBankInfo == null) {
            toastMsg("请填写正确的银行卡号！");
            return;
        }
        if (mName == null || mName.isEmpty()) {
            toastMsg("请填写名称！");
            return;
        }

        if (mBankName == null || mBankName.isEmpty()) {
            toastMsg("请填写银行名称！");
            return;
        }

        // The bank code can only come from an entry chosen through the handler after a company
        // query; a typed name alone is not enough.
        if (mDuiGongBankInfo == null || mDuiGongBankInfo.getBankCode() == null || mDuiGongBankInfo.getBankCode().isEmpty()) {
            toastMsg("未查询到正确的银行行号，请检查银行名称是否正确！");
            return;
        }
        mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BankCardInfo info = new BankCardInfo();
                // The card number and bank name are read again at submit time, so edits made after
                // validation are what gets sent.
                info.setCardNum(edCardNum.getText().toString());
                info.setBankName(tvBankName.getText().toString());
                info.setBankCode(mDuiGongBankInfo.getBankCode());
                String jsonStr = WithdrawHttpUtils.addDuiGongBankPost(WithdrawAddGongSiBankActivity.this, info,
                        edGongSiName.getText().toString(), true);
                try {
                    if (jsonStr == null) {  //请求失败
                        Message msg = new Message();
                        msg.arg1 = SET_ERROR;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    JSONObject temp = new JSONObject(jsonStr);
                    if (temp.get("result").equals("8200")) {
                        Message msg = new Message();
                        msg.arg1 = SET_SUCC;
                        mHandler.sendMessage(msg);
                    } else if (temp.get("result").equals("9000")) {  //秘钥过期
                        Message msg = new Message();
                        msg.arg1 = CERTIFICATE_TIMEOUT;
                        mHandler.sendMessage(msg);
                    } else {   //失败
                        Message msg = new Message();
                        msg.arg1 = SET_ERROR;
                        // The server's "msg" is forwarded; if the key is missing, get throws and
                        // the catch sends SET_ERROR without a message, and a non-string value also
                        // falls back to the generic toast.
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

    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, including results of watcher-started queries that never
            // opened a dialog.
            progressDialogDismiss();
            if (msg.arg1 == QUERY_SUCC) {   //银行卡信息查询成功
                // Null obj means a personal card result, a list means company bank names, as set
                // up by the two query paths.
                final List<DuiGongBankInfo> temp = (List<DuiGongBankInfo>)msg.obj;
                if (temp == null) {
                    tvBankName.setText(mBankInfo.getBankName());
                    // "CC" cards are refused by clearing the number; the cleared text re-fires the
                    // watcher with length 0, which is below 16, so no new query starts.
                    if (mBankInfo.getBankType().equals("CC")) {  //不支持信用卡提现
                        UiUtils.toast(WithdrawAddGongSiBankActivity.this,false,"暂不支持信用卡提现功能，请更换存储卡！");
                        edCardNum.setText("");
                    }
                } else if (temp.size() == 0) {
                    UiUtils.toast(WithdrawAddGongSiBankActivity.this,false,"暂未查询到相关银行信息，请更换银行名称！");
                } else if (temp.size() == 1) {  //只有一条
                    // A single match is selected without asking the user.
                    mDuiGongBankInfo = temp.get(0);
                    tvBankName.setText(mDuiGongBankInfo.getBankName());
                } else {  //返回多条
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < temp.size(); i++) {
                        list.add(temp.get(i).getBankName());
                    }
                    // With several matches the user picks one by name from a list dialog.
                    CommListDialog mPopMenuView = new CommListDialog(WithdrawAddGongSiBankActivity.this);
                    mPopMenuView.addItems(list);
                    mPopMenuView.show();
                    mPopMenuView.setOnItemClickListener(new CommListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(String content) {
                            // An item whose text contains "其他银行" opens an edit dialog to type a
                            // bank name instead of choosing one.
                            if(content.indexOf("其他银行") <0){
                                tvBankName.setText(content);
                                // The entry whose name is the chosen text is taken.
                                for(DuiGongBankInfo ifo : temp){
                                    if(content.equals(ifo.getBankName())){
                                        mDuiGongBankInfo = ifo;
                                        break;
                                    }
                                }
                            }else{
                                CommEditDialog commEditDialog = new CommEditDialog(WithdrawAddGongSiBankActivity.this);
                                commEditDialog.setTitle("银行名称");
                                commEditDialog.setHint("请输入银行名称");
                                commEditDialog.setEyeImage(true);
                                commEditDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                                    @Override
                                    public void onSave(final String content) {
                                        // A typed name starts a new filtered query whose result
                                        // comes back through this same handler and may open
                                        // another list.
                                        mProgressDialog = UiUtils.buildProgressDialog(WithdrawAddGongSiBankActivity.this, 0, R.string.loading_querybank_default);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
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
            } else if (msg.arg1 == CERTIFICATE_TIMEOUT) {  //秘钥过期
                // Expired-key responses from any request are all passed to loadMsgToast with the
                // "9000" code.
                loadMsgToast("9000", "");
            } else if (msg.arg1 == QUERY_ERROR) { //查询失败
                // The query paths in this class never set obj for QUERY_ERROR, so a failed query
                // only closes the progress dialog without a toast.
                String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp != null) {
                    toastMsg(temp);
                }
            } else if (msg.arg1 == GET_VAILD_SUCC) {
                toastMsg("短信验证码已发送！");
            } else if (msg.arg1 == GET_VAILD_ERROR) {
                // Shows the server's message when it is a string, otherwise a generic retry
                // prompt.
                String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp == null) {
                    toastMsg("短信发送失败，请重试！");
                } else {
                    toastMsg(temp);
                }
            } else if (msg.arg1 == SET_SUCC) {  //银行卡设置成功
                // The screen is finished after starting the success screen, so Back does not
                // return to this form.
                Intent intent = new Intent(WithdrawAddGongSiBankActivity.this, WithdrawSetSuccActivity.class);
                startActivity(intent);
                finish();
            } else if (msg.arg1 == SET_ERROR) {  //银行卡设置失败
                // Same fallback as the SMS failure: server text if a string was sent, otherwise a
                // generic message.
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
        // Next submits through the personal or the company path, depending on the mode flag.
        if (v.getId() == R.id.Button_next) {
            if (mGeRenBankType) {
                setGeRenBankInfo();
            } else {
                setDuiGongBankInfo();
            }
        } else  if(v.getId() == R.id.image_explain1){
            // Both explain icons open the same dialog type with their own title and image.
            CommBankExplainDialog dialog = new CommBankExplainDialog(this);
            dialog.setTitle(R.string.bankcard_title_explain1);
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit);
            dialog.show();
        } else  if(v.getId() == R.id.image_explain2){
            CommBankExplainDialog dialog = new CommBankExplainDialog(this);
            dialog.setTitle(R.string.bankcard_title_explain2);
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit2);
            dialog.show();
        } else if (v.getId() == R.id.text_vaild_time) {
            // Tapping the countdown button requests an SMS code after its own validation.
            getSmsVaildCode();
        } else if (v.getId() == R.id.text_bank) {
            // Tapping the bank name shows a loading dialog and runs a query; in company mode this
            // fetches the unfiltered bank list.
            mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_querybank_default);
            qureyBankInfo();
        }

    }

    /**
     * 短信验证码获取
     */
    private void getSmsVaildCode() {
        String mShenfenzhen = edShenfenzhen.getText().toString();
        String mName = edName.getText().toString();
        String mPhone = edPhone.getText().toString();
        String mCardNum = edCardNum.getText().toString();
        String mCardDate = edCardDate.getText().toString();
        String mCardVaildNum = edCardVaildNum.getText().toString();
        // A bank lookup must have succeeded first, because the card type checked below comes from
        // mBankInfo.
        if (mCardNum == null || mCardNum.isEmpty() || mBankInfo == null) {
            toastMsg("请填写正确的银行卡号！");
            return;
        }
        if (mName == null || mName.isEmpty()) {
            toastMsg("请填写名称！");
            return;
        }

        if (mPhone == null || mPhone.isEmpty()) {
            toastMsg("请填写银行预留手机号！");
            return;
        }

        if (mShenfenzhen == null || mShenfenzhen.isEmpty()) {
            toastMsg("请填写身份证号码！");
            return;
        }
        // Credit cards also need the expiry date and security code before a code can be requested.
        if (mBankInfo.getBankType().equals("CC")) { //信用卡
            if (mCardDate == null || mCardDate.isEmpty()) {
                toastMsg("请填写银行卡的有效日期！");
                return;
            }
            if (mCardVaildNum == null || mCardVaildNum.isEmpty()) {
                toastMsg("请填写银行卡的安全码！");
                return;
            }
        }
        // The countdown starts before the request is sent and runs whatever the outcome.
        validTimeCount.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mShenfenzhen = edShenfenzhen.getText().toString();
                String mName = edName.getText().toString();
                String mPhone = edPhone.getText().toString();
                String mCardNum = edCardNum.getText().toString();
                String mCardDate = edCardDate.getText().toString();
                String mCardVaildNum = edCardVaildNum.getText().toString();
                // Bundles identity, phone, card data and the looked-up bank info into one request
                // object.
                PeopleBankInfo info = new PeopleBankInfo();
                info.setCardIdNumber(mShenfenzhen);
                info.setCardInfo(mBankInfo);
                info.setName(mName);
                info.setCcv(mCardVaildNum);
                info.setValidTime(mCardDate);
                info.setPhone(mPhone);
                String jsonStr = WithdrawHttpUtils.getBankPhoneSmsCodePost(WithdrawAddGongSiBankActivity.this, info, true);
                try {
                    if (jsonStr == null) {  //获取验证码失败
                        Message msg = new Message();
                        msg.arg1 = GET_VAILD_ERROR;
                        mHandler.sendMessage(msg);
                    } else {
                        JSONObject temp = new JSONObject(jsonStr);
                        if (temp.get("result").equals("8200")) {  //获取成功
                            JSONObject data = temp.getJSONObject("data");
                            // Written on the worker thread and later read on the main thread by
                            // setGeRenBankInfo when Next is pressed.
                            tracNo = data.getString("tracNo");
                            Message msg = new Message();
                            msg.arg1 = GET_VAILD_SUCC;
                            mHandler.sendMessage(msg);
                        } else if (temp.get("result").equals("9000")) {  //秘钥过期
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        } else {   //请求失败
                            Message msg = new Message();
                            msg.arg1 = GET_VAILD_ERROR;
                            // A server "msg" is forwarded for the handler to show; if the key is
                            // missing, the catch sends the generic error instead.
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

    private void progressDialogDismiss() {
        // The null check lets every handled message call this even when no dialog is open;
        // clearing the field stops a second message from dismissing the same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
