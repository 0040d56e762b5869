/*
 * Collects bank-card details and binds a card for withdrawal through WithdrawHttpUtils, following
 * one of two paths chosen by mGeRenBankType. On the GeRen path, typing a card number of 16 or more
 * digits looks up its bank, the SMS button validates the form and requests a code that returns
 * tracNo, and the next button sends tracNo with the entered code. On the DuiGong path, tapping the
 * bank name fetches a list of banks, and the next button posts the card, the chosen bank code and
 * the company name. Each network call runs on a new Thread and reports back only by posting a
 * Message to mHandler, with arg1 holding one of the code fields; the handler closes the progress
 * dialog and updates views or shows toasts. Fields such as mBankInfo, mDuiGongBankInfo, tracNo and
 * isQureyBank carry state between the threads, and a bin table is read from the binNum.txt asset
 * at creation for getNameOfBank.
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
 * Implements View.OnClickListener itself, so a single onClick dispatches, by view id, the next
 * button, the two explain icons, the SMS countdown button and the bank name view.
 */
public class WithdrawAddGeRenBankActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mGeRenImg;
    private ImageView mGongSiImg;
    private LinearLayout mGeRenLayout;
    private LinearLayout mGongSiLayout;
    private RelativeLayout mCardDateLayout;
    private RelativeLayout mCardVaildNumLayout;
    private RelativeLayout mBankTypeLayout;
    private EditText edShenfenzhen;
    private EditText edName;
    private EditText edPhone;
    private EditText edVaildCode;
    private EditText edCardNum;
    private EditText edCardDate;
    private EditText edCardVaildNum;
    private EditText edGongSiName;
    private EditText edBankCode;
    /**
     * Filled on a successful lookup. On the GeRen path it comes from the response data plus the
     * card number; on the DuiGong path it is only an empty object. getSmsVaildCode and
     * setDuiGongBankInfo both refuse to proceed while it is null, so a lookup must succeed first.
     */
    private BankCardInfo mBankInfo;
    /**
     * The bank picked from a DuiGong lookup result: either the only entry, or the entry whose name
     * matches the list choice. Its bank code is what setDuiGongBankInfo sends.
     */
    private DuiGongBankInfo mDuiGongBankInfo;
    /**
     * Whole text of binNum.txt, read once in onCreate; it becomes null if openBinNum cannot read
     * the asset.
     */
    private String bankInfoStr = "";
    /**
     * Empty until an SMS code request succeeds and stores the server's tracNo. setGeRenBankInfo
     * refuses to submit while it is empty, so the code request must come first.
     */
    private String tracNo = "";
    /**
     * Codes carried in Message.arg1 from worker threads to mHandler. Together with the inherited
     * CERTIFICATE_TIMEOUT they must all differ, because handleMessage tests them in one if-else
     * chain and the first match wins.
     */
    private int SET_SUCC = 0;
    private int SET_ERROR = 1;
    private int QUERY_SUCC = 2;
    private int QUERY_ERROR = 3;
    private int GET_VAILD_SUCC = 4;
    private int GET_VAILD_ERROR = 5;
    private Button mTxVaild;
    /**
     * Countdown of 30000 ms with 1000 ms ticks, bound to the SMS button and started before each
     * code request.
     */
    private ValidTimeCount validTimeCount;
    /**
     * Dialog shown while a request runs; whichever Message arrives next closes it through
     * progressDialogDismiss.
     */
    private Dialog mProgressDialog;
    private TextView tvBankName;
    /**
     * Set while a lookup is in flight, so the text watcher does not start another one for each
     * extra digit. The worker clears it as soon as the response arrives, before parsing.
     */
    private boolean isQureyBank = false;
    /**
     * Chooses the path: true sends lookups, validation and submission through the GeRen methods,
     * false through the DuiGong ones. It starts true.
     */
    private boolean mGeRenBankType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);
        // The bin text is loaded before the views are set up, so it is ready before any
        // getNameOfBank call.
        bankInfoStr = openBinNum(this);
        initView();
    }

    /**
     * Looks up views and wires listeners. The card date and security code rows, the bank type row
     * and the step image start hidden; the GeRen form is shown and the DuiGong form hidden.
     */
    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawAddGeRenBankActivity.this.finish();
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
        mCardDateLayout.setVisibility(View.GONE);
        mCardVaildNumLayout.setVisibility(View.GONE);

        mTxVaild = (Button)findViewById(R.id.text_vaild_time);

        validTimeCount = new ValidTimeCount(30000,1000,mTxVaild);
        mTxVaild.setOnClickListener(this);
        // A numeric keyboard for the card number.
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
                // Starts a lookup only at 16 or more digits, only when none is running, and only
                // on the GeRen path. Example: typing a 19-digit number triggers a lookup at the
                // 16th digit; digits typed while it is in flight are ignored, and any digit typed
                // after the flag clears starts a new lookup with the longer number.
                if (edCardNum.getText().toString().length()>=16&&!isQureyBank&&mGeRenBankType){
                    qureyBankInfo();
                }
            }
        });
        mGeRenImg = (ImageView)findViewById(R.id.image_geren);
        mGongSiImg = (ImageView)findViewById(R.id.image_gongsi);
        mGeRenLayout = (LinearLayout)findViewById(R.id.geren_layout);
        mGongSiLayout = (LinearLayout)findViewById(R.id.gongsi_layout);
        mBankTypeLayout = (RelativeLayout)findViewById(R.id.bank_type);
        mBankTypeLayout.setVisibility(View.GONE);
        mGeRenLayout.setVisibility(View.VISIBLE);
        mGongSiLayout.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.image_step);
        image.setVisibility(View.GONE);
        findViewById(R.id.text_bank_1).setOnClickListener(this);
        findViewById(R.id.text_bank_2).setOnClickListener(this);
    }

    /**
     * Runs the lookup for the current path on a new thread. On the GeRen path it sends the card
     * number and, on result "8200", builds mBankInfo from the response data. Its QUERY_SUCC
     * message carries no object, which is how mHandler tells it apart from a DuiGong list. On the
     * DuiGong path it calls qureyDuiGongBankInfo with an empty name on the same worker thread.
     */
    private void qureyBankInfo(){
        isQureyBank = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mGeRenBankType){
                    String jsonStr = WithdrawHttpUtils.queryBankInfoPost(WithdrawAddGeRenBankActivity.this,edCardNum.getText().toString(),true);
                    try {
                        // Cleared before parsing, so a malformed response still lets the watcher
                        // try again.
                        isQureyBank = false;
                        if (jsonStr==null){
                            Message msg = new Message();
                            msg.arg1 = QUERY_ERROR;
                            mHandler.sendMessage(msg);
                        }else {
                            JSONObject temp = new JSONObject(jsonStr);
                            // The result value must be a JSON string. get returns the parsed type,
                            // so a numeric 8200 would be an Integer, fail equals and take the
                            // error branch. A missing result or data field throws JSONException,
                            // which also ends in QUERY_ERROR.
                            if (temp.get("result").equals("8200")){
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
                            }else if (temp.get("result").equals("9000")){
                                Message msg = new Message();
                                msg.arg1 = CERTIFICATE_TIMEOUT;
                                mHandler.sendMessage(msg);
                            }else {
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
                }else {
                    qureyDuiGongBankInfo("");
                }

            }
        }).start();
    }

    /**
     * Blocks on the HTTP call, so it is called only from worker threads: from qureyBankInfo and
     * from the bank-name edit dialog. On success it sends the parsed list of bank name and code
     * pairs as msg.obj, and that list may be empty.
     */
    private void qureyDuiGongBankInfo(final String bankName){
        String jsonStr = WithdrawHttpUtils.queryDuiGongBankInfoPost(WithdrawAddGeRenBankActivity.this,bankName,true);
        try {
            isQureyBank = false;
            if (jsonStr==null){
                Message msg = new Message();
                msg.arg1 = QUERY_ERROR;
                mHandler.sendMessage(msg);
            }else {
                JSONObject temp = new JSONObject(jsonStr);
                if (temp.get("result").equals("8200")){
                    // An empty BankCardInfo is stored so that setDuiGongBankInfo's null check
                    // passes after a successful lookup; none of its fields are set here.
                    mBankInfo = new BankCardInfo();
                    JSONObject data = temp.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("bankNames");
                    final List<DuiGongBankInfo> mInfo = new ArrayList<>();
                    for (int i = 0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        DuiGongBankInfo tempInfo = new DuiGongBankInfo();
                        tempInfo.setBankCode(object.getString("bankCode"));
                        tempInfo.setBankName(object.getString("bankName"));
                        mInfo.add(tempInfo);
                    }
                    Message msg = new Message();
                    msg.arg1 = QUERY_SUCC;
                    msg.obj = mInfo;
                    mHandler.sendMessage(msg);

                }else if (temp.get("result").equals("9000")){
                    Message msg = new Message();
                    msg.arg1 = CERTIFICATE_TIMEOUT;
                    mHandler.sendMessage(msg);
                }else {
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
     * Reads the asset in 1024-byte chunks into memory and decodes the bytes with the platform
     * default charset. On an IOException it prints the stack trace and returns null.
     */
    private String openBinNum(Context context){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int length;
        String str = null;
        try {
            InputStream is = context.getResources().getAssets().open("binNum.txt");
            byte[] bytes = new byte[1024] ;
            while ( (length=is.read(bytes))!=-1 ){
                outputStream.write(bytes,0,length);
            }
            is.close();
            outputStream.close();
            str = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    // The bin list alternates "bin,name" entries: even positions hold bins, odd positions names.
    private List<Long> getBinNum(Context context){
        // Indexes here line up with getBinName's, because the k-th bin and the k-th name come from
        // tokens 2k and 2k+1. Example: "100,A,200,B" gives [100, 200]. A token that is not a whole
        // number makes parseLong throw NumberFormatException.
        String[] binArr = bankInfoStr.split(",");
        List<Long> lon = new ArrayList<Long>();
        for(int i = 0;i < binArr.length;i++){
            if(i%2==0){
                lon.add(Long.parseLong(binArr[i]));
            }
        }
        return lon;
    }

    private List<String> getBinName(Context context){
        // Keeps the odd tokens, so "100,A,200,B" gives [A, B].
        String[] binArr = bankInfoStr.split(",");
        List<String> lon = new ArrayList<String>();
        for(int i = 0;i < binArr.length;i++){
            if(i%2!=0){
                lon.add(binArr[i]);
            }
        }
        return lon;
    }

    /**
     * Resolves a bin to its bank name by binary search over the bin list, so the bins in
     * binNum.txt must be in ascending order for a present bin to be found. With "100,A,200,B" and
     * bankBin 200, the search returns 1 and the result is "B:\n". A bin that is not in the list
     * gives an empty string.
     */
    public String getNameOfBank(Context context,long bankBin) {
        Log.e("withdraw.code", "bankBin: " + bankBin);
        int number = binarySearch(getBinNum(context), bankBin);

        return number == -1 ? "" : getBinName(context).get(number) + ":\n";
    }

    /**
     * Binary search that returns the index of des, or -1 if it is absent. The equality test
     * unboxes each Long, so the values compare numerically. Example on [100, 200, 300] for 300:
     * low 0, high 2; middle 1 holds 200 < 300, so low becomes 2; then middle 2 matches and 2 is
     * returned. For an empty list high is -1 and the loop never runs.
     */
    public int binarySearch(List<Long> srcArray, long des) {
        int low = 0;
        int high = srcArray.size() - 1;
        while (low <= high) {
            int middle = (low + high) / 2;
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
        super.onDestroy();
    }

    /**
     * Final GeRen step. It requires a tracNo from a successful SMS request and a non-empty code,
     * shows a progress dialog, then posts tracNo with the code read again from the field. "8200"
     * leads to SET_SUCC. A null response, another result or bad JSON gives SET_ERROR with no
     * object, so the user sees the generic failure toast.
     */
    private void setGeRenBankInfo(){
        String code = edVaildCode.getText().toString();
        if (tracNo==null||tracNo.isEmpty()){
            toastMsg("请确认填写信息正确后，再点击获取验证码！");
            return;
        }
        if (code==null||code.isEmpty()){
            toastMsg("请输入验证码！");
            return;
        }
        mProgressDialog = UiUtils.buildProgressDialog(WithdrawAddGeRenBankActivity.this,0,R.string.loading_text_default);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String code = edVaildCode.getText().toString();
                    String jsonStr = WithdrawHttpUtils.addBankInfoPost(WithdrawAddGeRenBankActivity.this, tracNo, code, true);
                    if (jsonStr == null) {
                        Message msg = new Message();
                        msg.arg1 = SET_ERROR;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    try {
                        final JSONObject temp = new JSONObject(jsonStr);
                        if (temp.get("result").equals("8200")){
                            Message msg = new Message();
                            msg.arg1 = SET_SUCC;
                            mHandler.sendMessage(msg);

                        }else if (temp.get("result").equals("9000")){
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        }else {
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
     * Final DuiGong step. It validates the card number, company name and bank name, then requires
     * the bank code from mDuiGongBankInfo, which mHandler sets when a lookup yields one bank or
     * the user picks one. The worker rebuilds a BankCardInfo from the current fields and posts it
     * with the company name.
     */
    private void setDuiGongBankInfo(){
        String mName = edGongSiName.getText().toString();
        String mCardNum = edCardNum.getText().toString();
        String mBankName = tvBankName.getText().toString();
        if (mCardNum==null
                ||mCardNum.isEmpty()||mBankInfo==null){
            toastMsg("请填写正确的银行卡号！");
            return;
        }
        if (mName==null
                ||mName.isEmpty()){
            toastMsg("请填写名称！");
            return;
        }
        if (mBankName==null
                ||mBankName.isEmpty()){
            toastMsg("请填写银行名称！");
            return;
        }
        if (mDuiGongBankInfo.getBankCode()==null
                ||mDuiGongBankInfo.getBankCode().isEmpty()){
            toastMsg("未查询到正确的银行行号，请检查银行名称是否正确！");
            return;
        }
        mProgressDialog = UiUtils.buildProgressDialog(WithdrawAddGeRenBankActivity.this,0,R.string.loading_text_default);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BankCardInfo info = new BankCardInfo();
                info.setCardNum(edCardNum.getText().toString());
                info.setBankName(tvBankName.getText().toString());
                info.setBankCode(mDuiGongBankInfo.getBankCode());
                String jsonStr = WithdrawHttpUtils.addDuiGongBankPost(WithdrawAddGeRenBankActivity.this, info, edGongSiName.getText().toString(), true);
                if (jsonStr == null) {
                    Message msg = new Message();
                    msg.arg1 = SET_ERROR;
                    mHandler.sendMessage(msg);
                    return;
                }
                try {
                    final JSONObject temp = new JSONObject(jsonStr);
                    if (temp.get("result").equals("8200")){
                        Message msg = new Message();
                        msg.arg1 = SET_SUCC;
                        mHandler.sendMessage(msg);
                    }else if (temp.get("result").equals("9000")){
                        Message msg = new Message();
                        msg.arg1 = CERTIFICATE_TIMEOUT;
                        mHandler.sendMessage(msg);
                    }else {
                        Message msg = new Message();
                        msg.arg1 = SET_ERROR;
                        // The server's msg value is forwarded as the toast text. If it is not a
                        // String, handleMessage ignores it and shows the generic failure text.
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
     * Dispatches by view id. The bank name view opens a progress dialog and calls qureyBankInfo;
     * on the DuiGong path this is how the bank list is fetched.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.Button_next){
            if(mGeRenBankType){
                setGeRenBankInfo();
            }else{
                setDuiGongBankInfo();
            }
        }else if (view.getId()==R.id.image_explain1){
            CommBankExplainDialog dialog = new CommBankExplainDialog(this);
            dialog.setTitle(R.string.bankcard_title_explain1);
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit);
            dialog.show();

        }else if (view.getId()==R.id.image_explain2){
            // Both explain dialogs use the same content string and differ only in title and image.
            CommBankExplainDialog dialog = new CommBankExplainDialog(this);
            dialog.setTitle(R.string.bankcard_title_explain2);
            dialog.setContent(R.string.bankcard_explain1);
            dialog.setImageRes(R.drawable.img_credit2);
            dialog.show();

        }else if (view.getId()==R.id.text_vaild_time){
            getSmsVaildCode();
        }else if (view.getId()==R.id.text_bank){
            mProgressDialog = UiUtils.buildProgressDialog(WithdrawAddGeRenBankActivity.this,0,R.string.loading_querybank_default);
            qureyBankInfo();
        }
    }

    /**
     * Validates the GeRen form before asking for an SMS code: a card number with a completed
     * lookup, a name, a phone number and an ID number, plus a date and security code when the
     * looked-up bankType is "CC". The countdown starts before the request, so the button counts
     * down even if the request then fails. On "8200" the worker stores data.tracNo for
     * setGeRenBankInfo; any other result forwards the server's msg value.
     */
    private void getSmsVaildCode(){
        final String mShenfenzhen = edShenfenzhen.getText().toString();
        String mName = edName.getText().toString();
        String mPhone = edPhone.getText().toString();
        String mCardNum = edCardNum.getText().toString();
        String mCardDate = edCardDate.getText().toString();
        String mCardVaildNum = edCardVaildNum.getText().toString();
        if (mCardNum==null
                ||mCardNum.isEmpty()||mBankInfo==null){
            toastMsg("请填写正确的银行卡号！");
            return;
        }
        if (mName==null
                ||mName.isEmpty()){
            toastMsg("请填写名称！");
            return;
        }
        if (mPhone==null
                ||mPhone.isEmpty()){
            toastMsg("请填写银行预留手机号！");
            return;
        }
        if (mShenfenzhen==null
                ||mShenfenzhen.isEmpty()){
            toastMsg("请填写身份证号码！");
            return;
        }
        // mBankInfo is non-null here because of the earlier check, and its bankType comes from the
        // lookup response.
        if (mBankInfo.getBankType().equals("CC")){
            if (mCardDate==null
                    ||mCardDate.isEmpty()){
                toastMsg("请填写银行卡的有效日期！");
                return;
            }
            if (mCardVaildNum==null
                    ||mCardVaildNum.isEmpty()){
                toastMsg("请填写银行卡的安全码！");
                return;
            }
        }

        validTimeCount.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fields are read again on the worker, so any edits made after validation are
                // what gets sent.
                String mShenfenzhen = edShenfenzhen.getText().toString();
                String mName = edName.getText().toString();
                String mPhone = edPhone.getText().toString();
                String mCardDate = edCardDate.getText().toString();
                String mCardVaildNum = edCardVaildNum.getText().toString();
                PeopleBankInfo info = new PeopleBankInfo();
                info.setCardIdNumber(mShenfenzhen);
                info.setCardInfo(mBankInfo);
                info.setName(mName);
                info.setCcv(mCardVaildNum);
                info.setValidTime(mCardDate);
                info.setPhone(mPhone);
                    String jsonStr = WithdrawHttpUtils.getBankPhoneSmsCodePost(WithdrawAddGeRenBankActivity.this, info, true);
                    try {
                        if (jsonStr == null) {
                            Message msg = new Message();
                            msg.arg1 = GET_VAILD_ERROR;
                            mHandler.sendMessage(msg);
                        } else {
                            final JSONObject temp = new JSONObject(jsonStr);
                            if (temp.get("result").equals("8200")) {
                                JSONObject data = temp.getJSONObject("data");
                                // Written on the worker thread; a later successful request
                                // replaces the stored value.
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

    /**
     * Created on the main thread along with the activity, so it runs there, and this is where
     * worker results may touch views. Every message first closes the progress dialog, whatever its
     * code.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialogDismiss();
            if (msg.arg1==QUERY_SUCC){
                    // A null obj marks a GeRen lookup whose result is already in mBankInfo; a list
                    // marks a DuiGong lookup.
                    final List<DuiGongBankInfo> temp = (List<DuiGongBankInfo>) msg.obj;
                    if (temp==null){
                        tvBankName.setText(mBankInfo.getBankName());
                        // For "CC" cards the number is cleared. The watcher then sees 0 digits and
                        // does not start another lookup.
                        if (mBankInfo.getBankType().equals("CC")){
                            UiUtils.toast(WithdrawAddGeRenBankActivity.this,false,"暂不支持信用卡提现功能，请更换存储卡！");
                            edCardNum.setText("");
                        }
                    }else {
                        // Zero entries only shows a toast, one entry is selected directly, and
                        // several entries open a list dialog for the user to choose.
                        if (temp.size() == 0) {
                            UiUtils.toast(WithdrawAddGeRenBankActivity.this, false, "暂未查询到相关银行信息，请更换银行名称！");
                        } else if (temp.size() == 1) {
                            mDuiGongBankInfo = temp.get(0);
                            tvBankName.setText(mDuiGongBankInfo.getBankName());
                        } else {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < temp.size(); i++) {
                                list.add(temp.get(i).getBankName());
                            }
                            final CommListDialog mPopMenuView = new CommListDialog(WithdrawAddGeRenBankActivity.this);
                            mPopMenuView.addItems(list);
                            mPopMenuView.show();
                            mPopMenuView.setOnItemClickListener(new CommListDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(final String content) {
                                    // An entry containing 其他银行 opens an edit dialog instead of
                                    // selecting a bank. The typed name is sent to
                                    // qureyDuiGongBankInfo on a new thread, and its result comes
                                    // back here as a new QUERY_SUCC with the same zero, one or
                                    // many handling.
                                    if (content.indexOf("其他银行") >= 0) {
                                        final CommEditDialog commEditDialog = new CommEditDialog(WithdrawAddGeRenBankActivity.this);
                                        commEditDialog.setTitle("银行名称");
                                        commEditDialog.setHint("请输入银行名称");
                                        commEditDialog.setEyeImage(true);
                                        commEditDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                                            @Override
                                            public void onSave(final String content) {
                                                mProgressDialog = UiUtils.buildProgressDialog(WithdrawAddGeRenBankActivity.this, 0, R.string.loading_querybank_default);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        qureyDuiGongBankInfo(content);
                                                    }
                                                }).start();
                                            }
                                        });
                                        commEditDialog.show();
                                    } else {
                                        tvBankName.setText(content);
                                        // With duplicate names the first matching entry wins,
                                        // because the loop stops at the first match.
                                        for (DuiGongBankInfo info : temp) {
                                            // The entry whose bank name is the chosen text.
                                            if (content.equals(info.getBankName())) {
                                                mDuiGongBankInfo = info;
                                                break;
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    }
            }else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
                loadMsgToast("9000", "");
            }else if (msg.arg1==QUERY_ERROR){
                // Both lookup methods send QUERY_ERROR without an object, so for them this branch
                // only closes the progress dialog.
                final String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp!=null){
                    toastMsg(temp);
                }
            }else if (msg.arg1 == GET_VAILD_SUCC){
                toastMsg("短信验证码已发送！");
            }else if (msg.arg1 == GET_VAILD_ERROR){
                final String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp==null){
                    toastMsg("短信发送失败，请重试！");
                }else {
                    toastMsg(temp);
                }
            }else if (msg.arg1 == SET_SUCC){
                // Success opens WithdrawSetSuccActivity and finishes this screen, so Back does not
                // return to the form.
                Intent intent = new Intent(WithdrawAddGeRenBankActivity.this,WithdrawSetSuccActivity.class);
                startActivity(intent);
                WithdrawAddGeRenBankActivity.this.finish();
            }else if (msg.arg1 == SET_ERROR){
                final String temp = msg.obj instanceof String ? (String) msg.obj : null;
                if (temp==null){
                    toastMsg("设置失败！");
                }else {
                    toastMsg(temp);
                }
            }
        }
    };

    /**
     * Does nothing when no dialog is open. Clearing the field keeps a later message from
     * dismissing the same dialog again.
     */
    private void progressDialogDismiss(){
        if (mProgressDialog!=null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
