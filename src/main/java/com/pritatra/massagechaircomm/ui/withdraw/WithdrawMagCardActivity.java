/*
 * Shows the bank cards bound to the account for withdrawals and lets the user remove one or begin
 * adding another after a withdrawal password check. Each of the three network methods runs one
 * WithdrawHttpUtils call on its own thread, parses the JSON reply and posts a Message whose arg1
 * holds one of the int codes below. mHandler then runs on the UI thread, dismisses the progress
 * dialog and acts on that code. mBankCardList is the shared state: the handler and
 * onActivityResult change it, and BankCardAdapter reads it to fill the ListView. Adding a card
 * always runs password dialog, validPayPsw, then getUserInfo or a personal/company choice, and the
 * added card returns through onActivityResult.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommListDialog;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawMagCardActivity extends BaseActivity {
    /**
     * Message codes carried in Message.arg1 from the worker threads to mHandler. They must stay
     * distinct from each other and from the inherited CERTIFICATE_TIMEOUT, or the handler's
     * if-chain picks the wrong branch.
     */
    private int ADD_QUERY_SUCC=0;
    private int ADD_QUERY_ERROR=1;
    private int QUERY_BANK_SUCC=2;
    private int QUERY_BANK_ERROR=3;
    private int QUERY_USER_SUCC=4;
    private int QUERY_USER__ERROR=5;
    private int QUERY_USER_TIMEOUT = 6;
    private int PAYPSW_ERROR=7;
    private int PAYPSW_SUCC=8;
    /**
     * Backing list for BankCardAdapter. It is changed only on the UI thread, by the handler and by
     * onActivityResult, and each change is followed by notifyDataSetChanged.
     */
    private List<PeopleBankInfo> mBankCardList = new ArrayList<>();
    private BankCardAdapter adapter;
    /**
     * Set to null once dismissed, so later handler messages skip the dismiss call.
     */
    private Dialog mProgressDialog;
    private ListView mRecyclerView;
    /**
     * Holder data passed as the "bankcard" extra to WithdrawAddCareActivity. It is filled either
     * from the user-info reply or from an existing card chosen in the personal/company menu.
     */
    private PeopleBankInfo mCurPeopleInfo;

    /**
     * Request code 0 comes back from RemoveCardActivty (started by a long press) and 1 from
     * WithdrawAddCareActivity. Both return the affected card in the "card" extra. Results other
     * than RESULT_OK leave the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==0){
                //删除卡
                PeopleBankInfo info = (PeopleBankInfo)data.getSerializableExtra("card");
                // Cards are matched by card number, and only the first match is removed.
                Iterator<PeopleBankInfo> temp = mBankCardList.iterator();
                while(temp.hasNext()){
                    PeopleBankInfo item = temp.next();
                    if(item.getCardInfo().getCardNum().equals(info.getCardInfo().getCardNum())){
                        // The break right after remove stops the loop before the iterator is used
                        // again on the changed list.
                        mBankCardList.remove(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }else if(requestCode==1){
                //添加卡
                PeopleBankInfo info = (PeopleBankInfo)data.getSerializableExtra("card");
                // The new card is appended to the end, so it shows as the last row.
                mBankCardList.add(info);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mag_bank);
        initView();
        // The dialog is built before the query starts. The handler dismisses it on whichever
        // message arrives first.
        mProgressDialog = UiUtils.buildProgressDialog(this, null, "正在查询银行卡信息，请稍等……");
        queryBank();
    }

    /**
     * Safe to call repeatedly: after the first dismissal the field is null, so nothing else
     * happens.
     */
    private void progressDialogDismiss(){
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Loads the card list on a background thread. It posts QUERY_BANK_SUCC with the parsed list,
     * CERTIFICATE_TIMEOUT for result "9000", and otherwise QUERY_BANK_ERROR, carrying the server's
     * "msg" when one was read.
     */
    private void queryBank() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = WithdrawHttpUtils.queryUserBankInfoPost(WithdrawMagCardActivity.this, true);
                try {
                    if(jsonStr==null){
                        Message msg = new Message();
                        msg.arg1 = QUERY_BANK_ERROR;
                        mHandler.sendMessage(msg);
                    }else {
                        JSONObject temp=new JSONObject(jsonStr);
                        // get returns an Object compared against a String. A result sent as a JSON
                        // number (8200 rather than "8200") parses as an Integer, matches neither
                        // branch, and ends up in the error branch.
                        if(temp.get("result").equals("8200")){
                            JSONArray tempJSONArray= temp.getJSONArray("data");
                            List<PeopleBankInfo> cards = new ArrayList<>();
                            for(int i=0;i<tempJSONArray.length();i++){
                                JSONObject data=  tempJSONArray.getJSONObject(i);
                                BankCardInfo info = new BankCardInfo();
                                info.setBankCode(data.getString("bankCode"));
                                info.setBankName(data.getString("bankName"));
                                info.setBankType(data.getString("bankType"));
                                info.setType(data.getString("type"));
                                info.setCardNum(data.getString("cardNo"));

                                PeopleBankInfo bankInfo = new PeopleBankInfo();
                                bankInfo.setName(data.getString("name"));
                                bankInfo.setCardIdNumber(data.getString("cardIdNumber"));
                                bankInfo.setCardInfo(info);
                                // Collected here and added to the adapter's list by the handler,
                                // on the UI thread. If a field is missing, getString throws
                                // mid-loop: the list is left as it was and the error toast is
                                // shown instead.
                                cards.add(bankInfo);
                            }
                            Message msg = new Message();
                            msg.arg1 = QUERY_BANK_SUCC;
                            msg.obj = cards;
                            mHandler.sendMessage(msg);

                        } else if(temp.get("result").equals("9000")){
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.arg1 = QUERY_BANK_ERROR;
                            // If the reply has no "msg" key, get throws JSONException, and the
                            // catch below sends the error without a message, so the generic toast
                            // is shown.
                            msg.obj = temp.get("msg");
                            mHandler.sendMessage(msg);
                        }

                    }
                } catch (JSONException e) {
                    // A parse failure sends the error code with obj left null, so the handler
                    // falls back to its fixed failure text.
                    Message msg = new Message();
                    msg.arg1 = QUERY_BANK_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Fetches the holder's name and ID number, used to prefill the add-card screen when no card
     * exists yet. The reply and error handling follow the same pattern as queryBank, using the
     * QUERY_USER codes.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = WithdrawHttpUtils.getUserInfo(WithdrawMagCardActivity.this,true);
                try {
                    if(jsonStr==null){
                        Message msg = new Message();
                        msg.arg1 = QUERY_USER__ERROR;
                        mHandler.sendMessage(msg);
                    }else {
                        JSONObject temp=new JSONObject(jsonStr);
                        if(temp.get("result").equals("8200")){
                            JSONArray tempJSONArray= temp.getJSONArray("data");
                            // Each entry overwrites mCurPeopleInfo, so the last entry in the array
                            // wins. An empty array leaves the field as it was.
                            for(int i=0;i<tempJSONArray.length();i++){
                                JSONObject data=  tempJSONArray.getJSONObject(i);
                                mCurPeopleInfo = new PeopleBankInfo();
                                mCurPeopleInfo.setName(data.getString("name"));
                                mCurPeopleInfo.setCardIdNumber(data.getString("cardIdNumber"));
                            }
                            // Sent even when the data array was empty, so the add screen may then
                            // receive a null or earlier mCurPeopleInfo.
                            Message msg = new Message();
                            msg.arg1 = QUERY_USER_SUCC;
                            mHandler.sendMessage(msg);
                        } else if(temp.get("result").equals("9000")){
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.arg1 = QUERY_USER__ERROR;
                            msg.obj = temp.get("msg");
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.arg1 = QUERY_USER__ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Checks the entered withdrawal password with the server. The add-card flow continues only on
     * PAYPSW_SUCC. Any other reply, a null response or a parse failure shows the same
     * wrong-password toast.
     */
    private void validPayPsw(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = WithdrawHttpUtils.validPayPsw(WithdrawMagCardActivity.this,content,true);
                try {
                    if(jsonStr==null){
                        Message msg = new Message();
                        msg.arg1 = PAYPSW_ERROR;
                        mHandler.sendMessage(msg);
                    }else {
                        JSONObject temp=new JSONObject(jsonStr);
                        if(temp.get("result").equals("8200")){
                            Message msg = new Message();
                            msg.arg1 = PAYPSW_SUCC;
                            mHandler.sendMessage(msg);

                        } else if(temp.get("result").equals("9000")){
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        }else{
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

    /**
     * Wires the toolbar back button, the add button and the card list. It must run before
     * queryBank, because the handler's success branch uses adapter.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The add button first asks for the withdrawal password. The next step runs from mHandler
        // once validPayPsw replies.
        toolbar.findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final CommEditDialog dialog = new CommEditDialog(WithdrawMagCardActivity.this);
                dialog.setTitle("提现密码");
                dialog.setHint("输入提现密码");
                dialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                    @Override
                    public void onSave(String content) {
                        validPayPsw(content);
                    }
                });
                dialog.show();
            }
        });
        ((TextView)findViewById(R.id.title)).setText("管理银行卡");
        mRecyclerView = (ListView) findViewById(R.id.RecyclerView_List);
        adapter = new BankCardAdapter();
        mRecyclerView.setAdapter(adapter);

        // A long press sends the selected card to RemoveCardActivty with request code 0. Returning
        // false leaves the event not consumed.
        mRecyclerView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PeopleBankInfo info = mBankCardList.get(position);
                Intent intent = new Intent(WithdrawMagCardActivity.this, RemoveCardActivty.class);
                intent.putExtra("card",info);
                startActivityForResult(intent, 0);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Created on the main thread, so handleMessage runs on the UI thread even though every message
     * is posted from a worker thread. That is what lets it touch views and mBankCardList.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialogDismiss();
            if(msg.arg1== QUERY_BANK_ERROR){
                // msg.obj is used only when it is a String, so a null or non-text "msg" value
                // falls back to the fixed toast.
                String temp = msg.obj instanceof String ? (String)msg.obj : null;
                if(temp==null){
                    toastMsg("查询失败！");
                }else{
                    toastMsg(temp);
                }
            }else if(msg.arg1== CERTIFICATE_TIMEOUT){
                loadMsgToast("9000","");
            }else if(msg.arg1== QUERY_BANK_SUCC){
                // Appends rather than replaces, so rows are not cleared before new ones are added.
                mBankCardList.addAll((List<PeopleBankInfo>) msg.obj);
                adapter.notifyDataSetChanged();
            }else if (msg.arg1 == QUERY_USER_TIMEOUT) {
                toastMsg("连接超时！");
            } else if (msg.arg1 == QUERY_USER_SUCC) {
                Intent intent = new Intent(WithdrawMagCardActivity.this, WithdrawAddCareActivity.class);
                intent.putExtra("bankcard", mCurPeopleInfo);
                startActivityForResult(intent, 1);
            } else if(msg.arg1== QUERY_USER__ERROR){
                String temp = msg.obj instanceof String ? (String)msg.obj : null;
                // A null response, a parse failure or a "msg" that is not text leaves temp null and
                // shows the toast. Any server message sends the user to WithdrawSetBankActivity
                // without showing that message.
                if(temp==null){
                    toastMsg("用户信息查询失败！");
                }else{
                    Intent intent = new Intent(WithdrawMagCardActivity.this,WithdrawSetBankActivity.class);
                    startActivity(intent);
                }
            } else if(msg.arg1== PAYPSW_ERROR){
                    toastMsg("提现密码错误！");
            }else if(msg.arg1== PAYPSW_SUCC){
                // With no cards yet, the flow fetches the user info and goes straight to
                // WithdrawAddCareActivity. Otherwise a two-item menu lets the user choose a
                // personal or a company card.
                if(mBankCardList.size()==0){
                    getUserInfo();
                }else{
                    List<String> list = new ArrayList<>();
                    list.add("添加个人银行卡");
                    list.add("添加公司银行卡");
                    final CommListDialog mPopMenuView = new CommListDialog(WithdrawMagCardActivity.this);
                    mPopMenuView.addItems(list);
                    mPopMenuView.show();
                    mPopMenuView.setOnItemClickListener(new CommListDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(String content) {
                            // Any choice other than the personal item is handled as the company
                            // branch.
                            if(content.endsWith("添加个人银行卡")){
                                //判断是否个人
                                Iterator<PeopleBankInfo> temp = mBankCardList.iterator();
                                while(temp.hasNext()){
                                    PeopleBankInfo item = temp.next();
                                    // A card whose bankType does not end in "PC" counts as
                                    // personal. Its holder data is reused for the new card, and
                                    // the first such card found wins.
                                    if (!item.getCardInfo().getBankType().endsWith("PC")) {
                                        //已有个人账户，沿用其信息
                                        mCurPeopleInfo = item;
                                        Intent intent = new Intent(WithdrawMagCardActivity.this, WithdrawAddCareActivity.class);
                                        intent.putExtra("bankcard", mCurPeopleInfo);
                                        startActivityForResult(intent, 1);
                                        return;
                                    }
                                }
                                // No personal card exists yet, so a separate screen is opened
                                // without a request code. Its outcome never reaches
                                // onActivityResult.
                                Intent intent = new Intent(WithdrawMagCardActivity.this, WithdrawAddGeRenBankActivity.class);
                                startActivity(intent);
                            }else{
                                //判断是否公司
                                Iterator<PeopleBankInfo> temp = mBankCardList.iterator();
                                while(temp.hasNext()){
                                    PeopleBankInfo item = temp.next();
                                    // The mirror of the personal check: the first card whose
                                    // bankType ends in "PC" supplies the holder data for a company
                                    // card.
                                    if (item.getCardInfo().getBankType().endsWith("PC")) {
                                        //可以添加公司账户
                                        mCurPeopleInfo = item;
                                        Intent intent = new Intent(WithdrawMagCardActivity.this, WithdrawAddCareActivity.class);
                                        intent.putExtra("bankcard", mCurPeopleInfo);
                                        startActivityForResult(intent, 1);
                                        return;
                                    }
                                }
                                Intent intent = new Intent(WithdrawMagCardActivity.this, WithdrawAddGongSiBankActivity.class);
                                startActivity(intent);
                             }
                        }
                    });
                 }
            }

        }
    };

    /**
     * Reads mBankCardList directly, so every list change must be followed by notifyDataSetChanged
     * on the UI thread.
     */
    class BankCardAdapter extends BaseAdapter   {
        @Override
        public int getCount() {
            return mBankCardList == null ? 0 : mBankCardList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBankCardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. The holder only
            // gathers the row's views.
            View view = LayoutInflater.from(WithdrawMagCardActivity.this).inflate(R.layout.list_magbankcard_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            PeopleBankInfo info = mBankCardList.get(position);
            holder.tvName.setText(info.getCardInfo().getBankName());
            // When the lookup returns the logo_bank drawable, the row's background is cleared
            // before that icon is set.
            if (R.drawable.logo_bank == BankIconUtils.getBankIcon(info.getCardInfo().getBankName())) {
                holder.imageIcon.setBackgroundResource(0);
            }
            holder.imageIcon.setImageResource(BankIconUtils.getBankIcon(info.getCardInfo().getBankName()));
            holder.tvTpye.setText("储蓄卡");
            // Keeps the last four digits. For example, the card number "6222020200112233" (length
            // 16) gives substring(12, 16) = "2233", shown as "**** **** **** 2233".
            String num = info.getCardInfo().getCardNum().substring(info.getCardInfo().getCardNum().length() - 4, info.getCardInfo().getCardNum().length());
            holder.tvCode.setText("**** **** **** "+num);
            return view;
        }

        /**
         * Holds the four row views that getView fills in.
         */
        class MyViewHolder {
            TextView tvName;
            TextView tvCode;
            TextView tvTpye;
            ImageView imageIcon;

            public MyViewHolder(View view) {
                tvName = (TextView) view.findViewById(R.id.text_name);
                tvCode = (TextView) view.findViewById(R.id.text_num);
                tvTpye = (TextView) view.findViewById(R.id.text_type);
                imageIcon = (ImageView) view.findViewById(R.id.image_icon);
            }
        }
    }
}
