/*
 * Loads the wallet's trade list off the main thread and shows it in a two-line list. onCreate
 * builds the adapter over mTradeList, shows a progress dialog and calls queryTrades. A worker
 * thread fetches the reply, parses it into TradeInfo objects and posts the outcome as a Message.
 * mHandler, created on the main thread, dismisses the dialog and then either swaps the new rows in
 * or reports the failure. mTradeList is changed only on the main thread, where the adapter also
 * reads it.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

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
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet's trades from the server, newest first. A row opens TradeDetailActivity with the
 * "tradeinfo" extra.
 */
public class TradeRecordActivity extends BaseActivity {
    /**
     * Codes carried in Message.arg1 from the worker to mHandler; CERTIFICATE_TIMEOUT is a third
     * code inherited from BaseActivity.
     */
    private int LOAD_SUCC = 1;
    private int LOAD_ERROR = 2;
    /**
     * The adapter's backing list; it is only refilled in place (clear, then addAll), so the
     * adapter keeps the same reference.
     */
    private List<TradeInfo> mTradeList = new ArrayList<>();
    private TradeAdapter adapter;
    /**
     * Shown from onCreate until the first reply arrives; it is nulled on dismissal, so a second
     * dismiss does nothing.
     */
    private Dialog mProgressDialog;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome ends the loading state, so the dialog is dismissed before any branch
            // runs.
            progressDialogDismiss();
            if (msg.arg1 == LOAD_SUCC) {
                mTradeList.clear();
                // The worker builds its own list, so the shared list is only mutated here, on the
                // main thread.
                mTradeList.addAll((List<TradeInfo>) msg.obj);
                // The empty view is attached only after a successful load, so the empty text never
                // shows while loading or after a failed query.
                adapter.notifyDataSetChanged();
                ((ListView) findViewById(R.id.list_trade)).setEmptyView(findViewById(R.id.text_empty));
            } else if (msg.arg1 == LOAD_ERROR) {
                // msg.obj is the server's msg value, or null when the reply was missing or could
                // not be parsed; anything that is not a String falls back to the fixed text.
                toastMsg(msg.obj instanceof String ? (String) msg.obj : "查询失败！");
            } else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
                loadMsgToast("9000", "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_trade);
        adapter = new TradeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TradeRecordActivity.this, TradeDetailActivity.class);
                // position indexes mTradeList directly because getItem and getView read the same
                // list in the same order.
                intent.putExtra("tradeinfo", mTradeList.get(position));
                startActivity(intent);
            }
        });
        // The dialog is returned already showing; mHandler dismisses it.
        mProgressDialog = UiUtils.buildProgressDialog(this, null, "正在查询交易记录，请稍等……");
        queryTrades();
    }

    private void queryTrades() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking HTTP call, which is why it runs on this thread. It returns null on
                // any failure, and true turns on logging.
                String jsonStr = WithdrawHttpUtils.queryTradeRecordPost(TradeRecordActivity.this, true);
                Message msg = new Message();
                // Failure is the default: a null reply, a JSONException, or a result other than
                // "8200" or "9000" all leave LOAD_ERROR.
                msg.arg1 = LOAD_ERROR;
                try {
                    if (jsonStr != null) {
                        JSONObject temp = new JSONObject(jsonStr);
                        // A missing result key throws JSONException and ends as LOAD_ERROR with no
                        // message object.
                        if (temp.get("result").equals("8200")) {
                            JSONArray array = temp.getJSONArray("data");
                            List<TradeInfo> list = new ArrayList<>();
                            // A missing key in any entry throws, which discards the whole list
                            // rather than showing part of it.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                TradeInfo info = new TradeInfo();
                                info.setOrderId(data.getString("OrderId"));
                                info.setCardName(data.getString("CardName"));
                                info.setCardNo(data.getString("CardNo"));
                                info.setBankName(data.getString("BankName"));
                                info.setMoney(data.getString("Money"));
                                info.setProgress(data.getString("Progress"));
                                info.setTradeTime(data.getString("TradeTime"));
                                list.add(info);
                            }
                            // Success is marked only after every entry has parsed.
                            msg.arg1 = LOAD_SUCC;
                            msg.obj = list;
                        } else if (temp.get("result").equals("9000")) {
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                        } else {
                            // The server's message is passed on for the toast; the handler
                            // substitutes its fallback text if this is not a String.
                            msg.obj = temp.get("msg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent whether parsing succeeded, fell through or threw a JSONException, so the
                // dialog gets dismissed.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Adapter over mTradeList; item ids are simply positions.
     */
    class TradeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTradeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTradeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; rows use the platform's two-line item
            // layout.
            View view = convertView != null ? convertView : LayoutInflater.from(TradeRecordActivity.this)
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            TradeInfo info = mTradeList.get(position);
            // Only the last four characters of the card number are shown. Math.max keeps shorter
            // numbers whole: "6222021234567890" gives "7890", while "12" stays "12".
            String no = info.getCardNo();
            ((TextView) view.findViewById(android.R.id.text1)).setText("提现 \u00a5" + info.getMoney() + "  "
                    + info.getBankName() + "(" + no.substring(Math.max(0, no.length() - 4)) + ")");
            ((TextView) view.findViewById(android.R.id.text2)).setText(info.getTradeTime() + "  " + info.getProgress());
            return view;
        }
    }
}
