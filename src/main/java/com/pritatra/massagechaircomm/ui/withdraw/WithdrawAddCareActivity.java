/*
 * Collects a withdrawal bank card for the person passed in the "bankcard" extra. Depending on
 * whether that person's current card type ends with "PC", it either looks up a personal card or
 * registers a company (public) account. Clicks start WithdrawHttpUtils calls on new Threads. Each
 * worker parses the JSON reply, where result "8200" is success and "9000" maps to
 * CERTIFICATE_TIMEOUT, then posts a Message whose arg1 carries the outcome to mHandler. mHandler
 * first dismisses the loading dialog, then updates views, opens a chooser, forwards to
 * WithdrawAddBankInfoActivity or returns the new card to the caller.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.protocol.DuiGongBankInfo;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.CommBankExplainDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.commdialog.CommListDialog;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAddCareActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText edCardNum;
	private TextView edName, edGongSiName, tvBankName;
	/**
	 * Card found by number in qureyBankInfo and forwarded as "bankinfo" when QUERY_SUCC arrives
	 * without a list; qureyDuiGongBankInfo also replaces it with an empty BankCardInfo on success.
	 */
	private BankCardInfo mBankInfo;
	/**
	 * Person and current card from the "bankcard" extra; initView and onClick dereference it and
	 * its card info, so the extra must be present.
	 */
	private PeopleBankInfo mPeopleBankInfo;
	/**
	 * Public bank entry picked from the last name query; setDuiGongBankInfo takes its bank code
	 * and refuses to submit while it is null or has no code.
	 */
	private DuiGongBankInfo mDuiGongBankInfo;
	/**
	 * Card built by the submit worker and handed back to the caller on SET_SUCC.
	 */
	private PeopleBankInfo mCurBankInfo;
	
	/**
	 * Outcome codes carried in Message.arg1 from the workers; they must stay distinct from each
	 * other and from the inherited CERTIFICATE_TIMEOUT.
	 */
	private int QUERY_SUCC = 2;
    private int QUERY_ERROR = 3;
    private int SET_SUCC = 4;
    private int SET_ERROR = 5;

	/**
	 * Current loading dialog, or null when none is shown.
	 */
	private Dialog mProgressDialog;
	
    /**
     * Nulling the field matters because the submit and card lookup paths only build a new dialog
     * when this is null.
     */
    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Created with the activity, so handleMessage runs on the main thread and does all view work
     * for the background requests.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	
            progressDialogDismiss();
            // QUERY_SUCC has two senders: the card-number lookup sends no obj, so a null list
            // means continue to the bank info page, while the bank-name query always sends a list,
            // possibly empty.
            if (msg.arg1 == QUERY_SUCC) {
            	List<DuiGongBankInfo> temp = (List<DuiGongBankInfo>) msg.obj;
            	if (temp == null) {
            		// 跳转到相关银行信息补充页面，并将相关信息传入
            		Intent intent = new Intent(WithdrawAddCareActivity.this, WithdrawAddBankInfoActivity.class);
                	intent.putExtra("peopleinfo", mPeopleBankInfo);
                	intent.putExtra("bankinfo", mBankInfo);
                	startActivity(intent);
                	// Finishing here means back from the next page does not return to this form.
                	finish();
            	} else if (temp.size() == 0) {
            		// 暂未查询到相关银行信息
            		UiUtils.toast(WithdrawAddCareActivity.this, false, "暂未查询到相关银行信息，请更换银行名称！");
            	} else if (temp.size() == 1) {
            		// 自动填入
            		mDuiGongBankInfo = temp.get(0);
            		tvBankName.setText(mDuiGongBankInfo.getBankName());
            	} else {
            		// Example: a reply with three entries shows three bank names; the dialog holds
            		// names only, so the choice is mapped back to an entry by name below.
            		List<String> list = new ArrayList<String>();
            		for (int i = 0; i < temp.size(); i ++) {
            			list.add(temp.get(i).getBankName());
            		}
            		// 去弹框选择，将对公银行信息填入
            		CommListDialog mPopMenuView = new CommListDialog(WithdrawAddCareActivity.this);
            		mPopMenuView.addItems(list);
            		mPopMenuView.show();
            		mPopMenuView.setOnItemClickListener(new CommListDialog.OnItemClickListener() {
						
						@Override
						public void onItemClick(String content) {
							// An entry containing "其他银行" lets the user type a name and reruns the
							// query with it; that reply returns through this same handler, so one
							// match fills the field and several reopen this list.
							if (content.indexOf("其他银行") >= 0) {
								CommEditDialog commEditDialog = new CommEditDialog(WithdrawAddCareActivity.this);
				                commEditDialog.setTitle("银行名称");
				                commEditDialog.setHint("请输入银行名称");
				                commEditDialog.setEyeImage(true);
				                commEditDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
				                    @Override
				                    public void onSave(final String content) {
				        	        	// The handler has already dismissed the previous dialog by
				        	        	// the time this listener runs, so a fresh one is built for
				        	        	// the new query.
				        	        	mProgressDialog = UiUtils.buildProgressDialog(WithdrawAddCareActivity.this, 0, R.string.loading_querybank_default);
				        	        	new Thread(new Runnable(){
				        				     @Override
				        				     public void run() {
				        				         qureyDuiGongBankInfo(content);
				        				     }
				        	        	}).start();
				                    }
				                });
				                commEditDialog.show();
							} else {
								// The bank name field takes the chosen text even when no entry
								// matches it.
								tvBankName.setText(content);
								for (DuiGongBankInfo info : temp) {
									// The list text is the picked entry's bank name. If nothing
									// matches, mDuiGongBankInfo keeps its earlier value.
									if (content.equals(info.getBankName())) {
										mDuiGongBankInfo = info;
										break;
									}
								}
							}
						}
					});
            	}
            } else if (msg.arg1 == QUERY_ERROR) {
            	// obj is used as the message only when it is a String; every QUERY_ERROR sent in
            	// this class leaves obj unset, so the generic text appears.
            	String temp = msg.obj instanceof String ? (String) msg.obj : null;
            	if (temp == null) {
            		toastMsg("银行卡查询失败！");
            	} else {
            		toastMsg(temp);
            	}
            } else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
        	    // Sent when a reply's result is "9000"; what follows is left to loadMsgToast.
        	    loadMsgToast("9000", "");
            } else if (msg.arg1 == SET_SUCC) {
            	// 设置成功
        		Intent intent = new Intent();
        		intent.putExtra("card", mCurBankInfo);
        		// The caller receives the new card under "card".
        		WithdrawAddCareActivity.this.setResult(RESULT_OK, intent);
        		finish();
            } else if (msg.arg1 == SET_ERROR) {
            	// SET_ERROR carries the server's "msg" value when the reply parsed but failed; a
            	// null reply or a parse failure sends no obj and gives the generic text.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);
		// Without the "bankcard" extra this is null and initView fails on getName.
		mPeopleBankInfo = (PeopleBankInfo) getIntent().getSerializableExtra("bankcard");
		initView();
	}
	
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	WithdrawAddCareActivity.this.finish();
            }
        });
        
		findViewById(R.id.Button_next).setOnClickListener(this);
		findViewById(R.id.image_explain1).setOnClickListener(this);
		edCardNum = (EditText) findViewById(R.id.EditText_saver);
		// Numeric keyboard only; the number is sent exactly as typed.
		edCardNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		edName = (TextView) findViewById(R.id.EditText_date);
		edName.setText(mPeopleBankInfo.getName());
		
		// 预留对公账户控件
		LinearLayout mGongSiLayout = (LinearLayout) findViewById(R.id.layout_duigong);
		RelativeLayout mNameLayout = (RelativeLayout) findViewById(R.id.layout_date);
		edGongSiName = (TextView) findViewById(R.id.EditText_gongsiname);
		tvBankName = (TextView) findViewById(R.id.text_bank);
		
		// A bank type ending in "PC" (for example "PC" itself) shows the company form, prefilled
		// with the person's name as company name; any other type shows the personal name row.
		// onClick repeats this test to choose the submit path.
		if (mPeopleBankInfo.getCardInfo().getBankType().endsWith("PC")) {
			edGongSiName.setText(mPeopleBankInfo.getName());
			mGongSiLayout.setVisibility(View.VISIBLE);
			mNameLayout.setVisibility(View.GONE);
		} else {
			mGongSiLayout.setVisibility(View.GONE);
			mNameLayout.setVisibility(View.VISIBLE);
		}
		// Tapping the bank name lists public banks through mHandler.
		tvBankName.setOnClickListener(this);

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.Button_next){
			if (mPeopleBankInfo.getCardInfo().getBankType().endsWith("PC")) {
				setDuiGongBankInfo();
			} else {
				qureyBankInfo();
			}
		} else if (v.getId() == R.id.image_explain1) {
			CommBankExplainDialog dialog = new CommBankExplainDialog(this);
	        dialog.setTitle(R.string.bankcard_title_user);
	        dialog.setContent(R.string.bankcard_explain3);
	        dialog.setImageRes(0);
	        dialog.show();
		} else if (v.getId() == R.id.text_bank) {
        	// Queries with an empty bank name off the main thread; the reply comes back as
        	// QUERY_SUCC with a list, QUERY_ERROR or CERTIFICATE_TIMEOUT.
        	mProgressDialog = UiUtils.buildProgressDialog(WithdrawAddCareActivity.this, 0, R.string.loading_querybank_default);
        	new Thread(new Runnable(){
			     @Override
			     public void run() {
			         qureyDuiGongBankInfo("");
			     }
        	}).start();
		}
	}
	
	/**
	 * Checks the company form in the order card number, company name, bank name, bank code and
	 * toasts the first gap; only when all pass does a worker post the card.
	 */
	private void setDuiGongBankInfo() {
		String mName = edGongSiName.getText().toString();
		String mCardNum = edCardNum.getText().toString();
		String mBankName = tvBankName.getText().toString();
		// 需要检验信息完整性
		if (mCardNum == null || mCardNum.isEmpty()) {
	        toastMsg("请填写正确的卡号！");
		} else if (mName == null || mName.isEmpty()) {
	        toastMsg("请填写名称！");
		} else if (mBankName == null || mBankName.isEmpty()) {
	        toastMsg("请选择银行名称！");
		} else if (mDuiGongBankInfo == null || mDuiGongBankInfo.getBankCode() == null || mDuiGongBankInfo.getBankCode().isEmpty()) {
	        toastMsg("未查询到正确的银行行号，请检查银行名称是否正确！");
		} else {
            if(mProgressDialog == null){
	            mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
	        }
			//请求网络
	        new Thread(new Runnable(){
			     @Override
			     public void run() {
			    	// The card takes the current field text and the chosen entry's code with type
			    	// fixed to "PC"; mCurBankInfo copies name, phone, ccv and valid time from the
			    	// incoming person so the returned record keeps them.
			    	final BankCardInfo info = new BankCardInfo();
				    info.setCardNum(edCardNum.getText().toString());
				    info.setBankName(tvBankName.getText().toString());
				    info.setBankCode(mDuiGongBankInfo.getBankCode());
					info.setBankType("PC");
					mCurBankInfo = new PeopleBankInfo();
					mCurBankInfo.setCardInfo(info);
					mCurBankInfo.setName(mPeopleBankInfo.getName());
					mCurBankInfo.setPhone(mPeopleBankInfo.getPhone());
					mCurBankInfo.setCcv(mPeopleBankInfo.getCcv());
					mCurBankInfo.setValidTime(mPeopleBankInfo.getValidTime());
					String jsonStr = WithdrawHttpUtils.addDuiGongBankPost(WithdrawAddCareActivity.this, info, edGongSiName.getText().toString(), true);
					try {
						// A null reply is treated as a connection failure.
						if (jsonStr == null) {
							// 走入链接错误情况
							Message msg = new Message();
							msg.arg1 = SET_ERROR;
							mHandler.sendMessage(msg);
						} else { 
							JSONObject temp=new JSONObject(jsonStr);
							// Result "8200" means success and "9000" the timeout case; any other
							// result reports the server's msg.
							if(temp.get("result").equals("8200")){
								Message msg = new Message();
								msg.arg1 = SET_SUCC;
								mHandler.sendMessage(msg);
							}else if(temp.get("result").equals("9000")){
								Message msg = new Message();
								msg.arg1 = CERTIFICATE_TIMEOUT;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.arg1 = SET_ERROR;
								msg.obj = temp.get("msg");
								mHandler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						// A malformed reply or a missing "result" field ends as a plain SET_ERROR.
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
	 * Runs on a worker thread. On success it posts data.bankNames as a list of code and name
	 * entries; an empty list is shown by the handler as no match.
	 */
	private void qureyDuiGongBankInfo(String bankName) {
		String jsonStr = WithdrawHttpUtils.queryDuiGongBankInfoPost(WithdrawAddCareActivity.this, bankName, true);
		try {
			
			if (jsonStr == null) {
				// 走入链接错误情况
				Message msg = new Message();
				msg.arg1 = QUERY_ERROR;
				mHandler.sendMessage(msg);
			} else { 
				JSONObject temp=new JSONObject(jsonStr);
				if(temp.get("result").equals("8200")){
					// This replaces any card found by an earlier card-number lookup with an empty
					// one.
					mBankInfo = new BankCardInfo();
					JSONArray jsonArray = temp.getJSONObject("data").getJSONArray("bankNames");
					List<DuiGongBankInfo> mInfo = new ArrayList<DuiGongBankInfo>();
					for (int i = 0; i < jsonArray.length(); i ++) {
						JSONObject object = jsonArray.getJSONObject(i);
						DuiGongBankInfo tempInfo = new DuiGongBankInfo();
						// getString throws if an entry lacks bankCode or bankName, and the whole
						// query then reports QUERY_ERROR.
						tempInfo.setBankCode(object.getString("bankCode"));
						tempInfo.setBankName(object.getString("bankName"));
						mInfo.add(tempInfo);
					}
					
					Message msg = new Message();
					msg.arg1 = QUERY_SUCC;
					msg.obj = mInfo;
					mHandler.sendMessage(msg);
				}else if(temp.get("result").equals("9000")){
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
	
	/**
	 * Personal path: needs both name and card number, then looks up the card by number alone; on
	 * success it fills mBankInfo and sends QUERY_SUCC without obj, which the handler takes as the
	 * signal to open WithdrawAddBankInfoActivity.
	 */
	private void qureyBankInfo() {
		String name = edName.getText().toString();
		String code = edCardNum.getText().toString();
		if (name == null || name.isEmpty() || code.isEmpty() || code == null) {
			toastMsg("请填写完整信息之后，再重试！");
		} else {
	        if(mProgressDialog == null){
	            mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
	        }
			//请求网络
	        new Thread(new Runnable(){
			     @Override
			     public void run() {
					// The card number is read from the field again on the worker, so edits made
					// after the click are what gets sent.
					String jsonStr = WithdrawHttpUtils.queryBankInfoPost(WithdrawAddCareActivity.this, edCardNum.getText().toString(), true);
					
					try {
						if (jsonStr == null) {
							// 走入链接错误情况
							Message msg = new Message();
							msg.arg1 = QUERY_ERROR;
							mHandler.sendMessage(msg);
						} else { 
							JSONObject temp=new JSONObject(jsonStr);
							if(temp.get("result").equals("8200")){
								mBankInfo = new BankCardInfo();
								JSONObject data = temp.getJSONObject("data");
								mBankInfo.setBankCode(data.getString("bankCode"));
								mBankInfo.setBankName(data.getString("bankName"));
								mBankInfo.setBankType(data.getString("bankType"));
								mBankInfo.setType(data.getString("type"));
								// The stored number is also read at reply time, not taken from the
								// value checked before the request.
								mBankInfo.setCardNum(edCardNum.getText().toString());
								
								Message msg = new Message();
								msg.arg1 = QUERY_SUCC;
								mHandler.sendMessage(msg);
							}else if(temp.get("result").equals("9000")){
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
	        }).start();
		}
	}
}
