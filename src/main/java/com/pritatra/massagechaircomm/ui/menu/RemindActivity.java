/*
 * Shows and edits notification settings stored through CommSpMgr: instant-message push, push voice
 * playback, vibration, offline message retention time and ring name. initViews reads each setting
 * once to draw the check icons and labels, and onClick routes each row tap. Playback and vibration
 * flip their stored flag locally. The offline-time and ring rows open a CommPopupWindow whose pick
 * is saved and shown. The instant-message row posts the new state to the server through
 * switchPushObtain, whose callbacks share mProgressDialog and redraw icon 0 from the stored flag.
 */
package com.pritatra.massagechaircomm.ui.menu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.api.CommSpMgr;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.commdialog.ClickedInterface;
import com.pritatra.massagechaircomm.ui.commdialog.CommPopData;
import com.pritatra.massagechaircomm.ui.commdialog.CommPopupWindow;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 消息管理界面 */

public class RemindActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RemindActivity";
	/**
	 * Fixed indexes: 0 is instant messages, 1 is vibration and 2 is voice playback; onClick and
	 * the push callbacks address the icons by these indexes.
	 */
	private ImageView[] mImgSelect = new ImageView[3];
	private TextView mTvRing, mTvOfflineTime;

	/**
	 * Created in the push request's onStart and nulled after dismissal in onSuccess or onFailure,
	 * so each callback dismisses a given dialog at most once.
	 */
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);

		// findViews has to run first, because initViews writes into the views it looks up.
		findViews();
		initViews();
	}

	private void findViews() {
		mTvRing = (TextView) findViewById(R.id.tv_Ring);
		mTvOfflineTime = (TextView) findViewById(R.id.tv_time);

		mImgSelect[0] = (ImageView) findViewById(R.id.ImageView_Remind_Real);
		mImgSelect[1] = (ImageView) findViewById(R.id.ImageView_Remind_vibrate);
		mImgSelect[2] = (ImageView) findViewById(R.id.ImageView_Remind_play);
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.RelativeLayout_Remind_Real).setOnClickListener(this);
		findViewById(R.id.RelativeLayout_Remind_Offline).setOnClickListener(this);
		findViewById(R.id.RelativeLayout_Remind_Ring).setOnClickListener(this);
		findViewById(R.id.RelativeLayout_Remind_vibration).setOnClickListener(this);
		findViewById(R.id.RelativeLayout_Remind_play).setOnClickListener(this);

		boolean isReceiveInstantMsg = CommSpMgr.isReceiveInstantMsg(this);
		boolean isPlayerMsg = CommSpMgr.isPlayNoLauther(this);
		int isReceiveOfflineTime = CommSpMgr.getReceiveOfflineMsg(this);
		boolean isVibrate = CommSpMgr.isVibrate(this);
		String mRingName = CommSpMgr.getRingName(this);
		mImgSelect[0].setImageResource(isReceiveInstantMsg ? R.drawable.select_icon : R.drawable.unselect_icon);
		mImgSelect[2].setImageResource(isPlayerMsg ? R.drawable.select_icon : R.drawable.unselect_icon);
		mImgSelect[1].setImageResource(isVibrate ? R.drawable.select_icon : R.drawable.unselect_icon);
		// With no stored ring name the label falls back to ring01, the first name setRingPopWin
		// offers.
		if (mRingName == null || mRingName.isEmpty()) {
			mTvRing.setText("ring01");
		} else {
			mTvRing.setText(mRingName);
		}
		// The stored value is a minute count, so 10 is shown as 10分钟.
		mTvOfflineTime.setText(isReceiveOfflineTime + "分钟");
	}

	/**
	 * Builds the request body: push is "1" or "0" as chosen in onClick, sent with the token from
	 * AccountKeeper.
	 */
	private AjaxParams initParams(String push) {
		AjaxParams params = new AjaxParams();
		params.put("push", push);
		params.put("token", AccountKeeper.getToken(this));
		return params;
	}

	// 推送修改
	private void switchPushObtain(final String push) {
		String url = "https://server.example/chair/push.php";
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(30 * 1000);
		// Posts with a 30 second timeout; the callbacks handle the dialog, the stored flag and
		// icon 0.
		fh.post(url, initParams(push), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is kept in the field so that onSuccess and onFailure can dismiss it.
				mProgressDialog = UiUtils.buildProgressDialog(RemindActivity.this, null, getString(R.string.modify_push_state));
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				try {
					JSONObject responObj = new JSONObject(response);
					// Codes 10000 and 20000 both flip the stored flag, each with its own toast.
					// Flipping matches the value sent, because onClick derived push from the same
					// stored flag. Any other code passes the server's code and msg to loadMsgToast
					// and leaves the flag as stored.
					if (responObj.getString("code").equals("10000")) {
						toastMsg(R.string.modify_push_succ);
						boolean isReceiveInstantMsg = CommSpMgr.isReceiveInstantMsg(RemindActivity.this);
						CommSpMgr.setReceiveInstantMsg(RemindActivity.this, !isReceiveInstantMsg);
					} else if (responObj.getString("code").equals("20000")) {
						toastMsg("状态同步成功！");
						boolean isReceiveInstantMsg = CommSpMgr.isReceiveInstantMsg(RemindActivity.this);
						CommSpMgr.setReceiveInstantMsg(RemindActivity.this, !isReceiveInstantMsg);
					} else {
						String code = responObj.getString("code");
						String msg = responObj.getString("msg");
						loadMsgToast(code, msg);
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON, or when code or msg is absent where read;
					// the flag stays as it was unless it was already flipped.
					Toast.makeText(RemindActivity.this, R.string.modify_push_fail, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// Redraws icon 0 from the stored flag, which undoes the early flip made in onClick
				// whenever the flag did not change.
				mImgSelect[0].setImageResource(CommSpMgr.isReceiveInstantMsg(RemindActivity.this) ? R.drawable.select_icon : R.drawable.unselect_icon);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				toastMsg(R.string.modify_push_fail);
				// A failed request leaves the flag unchanged, so this puts icon 0 back to the
				// stored state.
				mImgSelect[0].setImageResource(CommSpMgr.isReceiveInstantMsg(RemindActivity.this) ? R.drawable.select_icon : R.drawable.unselect_icon);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The icon flips before the request is sent, but the stored flag changes only when the
		// server answers 10000 or 20000; the reply then shows the stored flag again.
		if (view.getId() == R.id.RelativeLayout_Remind_Real) { // 是否接收即时消息
			boolean isReceiveInstantMsg = CommSpMgr.isReceiveInstantMsg(this);
			mImgSelect[0].setImageResource(isReceiveInstantMsg ? R.drawable.unselect_icon : R.drawable.select_icon);
			// Requests the opposite of the stored state: "0" while receiving, "1" while not.
			String push = isReceiveInstantMsg ? "0" : "1";
			switchPushObtain(push);
		} else if (view.getId() == R.id.RelativeLayout_Remind_play) {// 是否播放推送语音
			boolean isPlay = CommSpMgr.isPlayNoLauther(this);
			// This setting and vibration are local only: each is stored at once, and its icon is
			// drawn from the old value inverted.
			CommSpMgr.setPlayNoLauther(this, !isPlay);
			mImgSelect[2].setImageResource(isPlay ? R.drawable.unselect_icon : R.drawable.select_icon);
		} else if (view.getId() == R.id.RelativeLayout_Remind_vibration) {// 是否打开振动
			boolean isVibrate = CommSpMgr.isVibrate(this);
			CommSpMgr.setVibrate(this, !isVibrate);
			mImgSelect[1].setImageResource(isVibrate ? R.drawable.unselect_icon : R.drawable.select_icon);
		} else if (view.getId() == R.id.RelativeLayout_Remind_Offline) {
			offlineTimePopWin();
		} else if (view.getId() == R.id.RelativeLayout_Remind_Ring) {
			setRingPopWin();
		}

	}

	// 离线消息保存时间
	private void offlineTimePopWin() {
		// 获取保存消息时间
		int isReceiveOfflineTime = CommSpMgr.getReceiveOfflineMsg(this);
		List<CommPopData> mItemList = new ArrayList<CommPopData>();
		// Offers five choices, 0 to 20 minutes in steps of 5, and marks the one equal to the
		// stored value; a stored value off this grid marks none.
		for (int i = 0; i < 5; i++) {
			CommPopData item = new CommPopData();
			item.setName(i * 5 + "分钟");
			if (isReceiveOfflineTime == i * 5) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			mItemList.add(item);
		}

		CommPopupWindow popWim = new CommPopupWindow(RemindActivity.this, mItemList);
		popWim.setOutsideTouchable(true);
		popWim.setOnClicked(new ClickedInterface() {
			@Override
			public void onClicked(Object data) {
				// data is read as the picked item's Integer position, so position 3 saves and
				// shows 15 minutes.
				int postion = (Integer) data;
				// 保存时间
				CommSpMgr.setReceiveOfflineMsg(RemindActivity.this, postion * 5);
				mTvOfflineTime.setText(postion * 5 + "分钟");
			}
		});
		// Placed bottom-centred, offset 10 pixels from the bottom edge; the view passed in only
		// supplies the window token.
		popWim.showAtLocation((View) findViewById(R.id.RelativeLayout_Remind_Ring), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
	}

	private void setRingPopWin() {
		String mRingName = CommSpMgr.getRingName(this);
		List<CommPopData> mItemList = new ArrayList<CommPopData>();
		// Builds seven names, ring01 to ring07, as "ring0" plus i+1, and marks the one equal to
		// the stored name.
		for (int i = 0; i < 7; i++) {
			CommPopData item = new CommPopData();
			String name = "ring0" + (i + 1);
			item.setName(name);
			if (mRingName.equals(name)) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			mItemList.add(item);
		}

		CommPopupWindow popWim = new CommPopupWindow(RemindActivity.this, mItemList);
		popWim.setOutsideTouchable(true);
		popWim.setOnClicked(new ClickedInterface() {
			@Override
			public void onClicked(Object data) {
				int postion = (Integer) data;
				// 保存铃声
				String name = "ring0" + (postion + 1);
				CommSpMgr.setRingName(RemindActivity.this, name);
				mTvRing.setText(name);
			}
		});
		popWim.showAtLocation((View) findViewById(R.id.RelativeLayout_Remind_Ring), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
	}

}
