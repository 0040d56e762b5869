/*
 * Home screen of a merchant app showing total, today's and yesterday's income, a three-page image
 * banner with headline text, and buttons toward income queries and withdrawal. On attach it starts
 * two asynchronous requests: one fills the shared mTotalIncomeData and the rising-number views,
 * the other fills mMainPageInfo and downloads missing banner images into an external-storage
 * cache. Cached file names are kept per banner slot through AccountKeeper and read back by
 * ImageResAdapter, which falls back to bundled drawables. A withdrawal check reports a code in
 * Message.arg1 to mHandler, which opens the matching screen; session-expiry codes force a return
 * to login.
 */
package com.pritatra.massagechaircomm.ui.homepage.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.api.CommSpMgr;
import com.pritatra.massagechaircomm.global.ActivityManager;
import com.pritatra.massagechaircomm.global.AppConfig;
import com.pritatra.massagechaircomm.protocol.MainPageInfo;
import com.pritatra.massagechaircomm.protocol.OwnerIncomeInfo;
import com.pritatra.massagechaircomm.protocol.TotalIncomeData;
import com.pritatra.massagechaircomm.ui.commdialog.CommEditDialog;
import com.pritatra.massagechaircomm.ui.function.DailyActivity;
import com.pritatra.massagechaircomm.ui.function.IncomeNextLevelActivity;
import com.pritatra.massagechaircomm.ui.function.MessageDetailActivity;
import com.pritatra.massagechaircomm.ui.function.QueryInComeActivity;
import com.pritatra.massagechaircomm.ui.homepage.LoginActivity;
import com.pritatra.massagechaircomm.ui.withdraw.IncomeWithdrawActivity;
import com.pritatra.massagechaircomm.ui.withdraw.IncomeWithdrawNewActivity;
import com.pritatra.massagechaircomm.ui.withdraw.WithdrawHttpUtils;
import com.pritatra.massagechaircomm.ui.withdraw.WithdrawPhoneVaildActivity;
import com.pritatra.massagechaircomm.ui.withdraw.WithdrawSetActivity;
import com.pritatra.massagechaircomm.ui.withdraw.WithdrawSetBankActivity;
import com.pritatra.massagechaircomm.ui.withdraw.WithdrawSetPswActivity;
import com.pritatra.massagechaircomm.utils.FileUtil;
import com.pritatra.massagechaircomm.utils.UiUtils;
import com.pritatra.massagechaircomm.view.IndicatorView;
import com.pritatra.massagechaircomm.view.RiseNumberText.RiseNumberTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the earnings and withdraw buttons, the three income panels
 * and the headline text.
 */
public class MainFragement extends Fragment implements View.OnClickListener
{
	/**
	 * Root view inflated in onCreateView; every lookup in initContentView goes through it.
	 */
	private View mContentView;
	private ViewPager mViewPager;
	private IndicatorView mIndicatorView;
	private ImageResAdapter mImageResAdapter;
	private ImageView mLoadSumImage;
	private ImageView mLoadTodayImage;
	private ImageView mLoadYesImage;
	private RiseNumberTextView mLoadSumText;
	private RiseNumberTextView mLoadTodayText;
	private RiseNumberTextView mLoadYesText;
	/**
	 * Latest income figures; created in onAttach, filled by dataJsonParserShow and read by onClick
	 * when opening the income screens, so before a successful load it holds only what a fresh
	 * TotalIncomeData holds.
	 */
	private TotalIncomeData mTotalIncomeData;
	/**
	 * Frame animations taken from each panel's loadframelist background; started when an income
	 * request begins and stopped when it ends or the view is destroyed.
	 */
	private AnimationDrawable mSumAnim;
	private AnimationDrawable mTodayAnim;
	private AnimationDrawable mYesAnim;
	private Dialog progressDialog;
	/**
	 * Fallback banner drawables; their count of three fixes both the banner page count and the
	 * indicator's dot count.
	 */
	private int[] mImgArr;
	/**
	 * Result codes placed in Message.arg1 by checkClientIsVerify and matched in mHandler; each
	 * value must stay distinct for the dispatch to work.
	 */
	private int SET_SUCC = 1;
	private int SET_ERROR = 2;
	private int SET_TIMEOUT = 3;
	private int SET_VALID = 4;
	private int SET_PSW = 5;
	private int SET_BANK = 6;
	private int SET_ALL = 7;
	/**
	 * Phone number taken from the first 8300 response in checkClientIsVerify; once non-empty it is
	 * not replaced, and it is handed to the phone validation screen.
	 */
	private String validPhone = "";
	private ImageView mMsgImage;
	private TextView mMsgText;
	/**
	 * Banner entries in server order; index i matches banner page i and the cache prefix "load"+i.
	 * Entries are only appended here, never cleared.
	 */
	private List<MainPageInfo> mMainPageInfo;

	public MainFragement()
	{
		mImgArr = new int[] {R.drawable.image_banner_default_1, R.drawable.image_banner_default_2, R.drawable.image_banner_default_3};
		mMainPageInfo = new ArrayList<MainPageInfo>();
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Created before the requests start so the income callbacks and onClick always have an
		// object to write into and read from.
		mTotalIncomeData = new TotalIncomeData();
		// Both the income figures and the banner list are requested again on every attach.
		dataObtain();
		imageDataObtain();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so no layout params from the container are applied to the
		// root.
		mContentView = inflater.inflate(R.layout.fragment_main, null);
		initContentView();
		return mContentView;
	}
	
	private void initContentView()
	{
		Toolbar toolbar = (Toolbar) mContentView.findViewById(R.id.Toolbar);
		// The toolbar's navigation icon opens DailyActivity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), DailyActivity.class);
				startActivity(intent);
			}
			
		});
		mViewPager = (ViewPager) mContentView.findViewById(R.id.Image_Banner);
		// Keeps the indicator and the headline text in step with the visible banner page.
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mIndicatorView = (IndicatorView) mContentView.findViewById(R.id.IndicatorView_Banner);
		// One dot per fallback drawable, matching ImageResAdapter.getCount.
		mIndicatorView.setTotaCount(mImgArr.length);
		mIndicatorView.setSelectedIndex(0);
		mImageResAdapter = new ImageResAdapter(getActivity());
		mViewPager.setAdapter(mImageResAdapter);
		View mSumView = mContentView.findViewById(R.id.layout_sum);
		mSumView.setOnClickListener(this);
		// The three income panels reuse the same child ids, so lookups are scoped to each panel
		// view rather than the root.
		mLoadSumImage = (ImageView) mSumView.findViewById(R.id.loading_image);
		mLoadSumText = (RiseNumberTextView) mSumView.findViewById(R.id.loading_text);
		// The number stays hidden until a response arrives; the loading image shows meanwhile.
		mLoadSumText.setVisibility(View.GONE);
		mLoadSumImage.setBackgroundResource(R.drawable.loadframelist);
		// The AnimationDrawable is read from the background just set, so setBackgroundResource
		// must come first.
		mSumAnim = (AnimationDrawable) mLoadSumImage.getBackground();
		View mTodayView = mContentView.findViewById(R.id.layout_today);
		mTodayView.setOnClickListener(this);
		mLoadTodayImage = (ImageView) mTodayView.findViewById(R.id.loading_image);
		mLoadTodayText = (RiseNumberTextView) mTodayView.findViewById(R.id.loading_text);
		mLoadTodayText.setVisibility(View.GONE);
		mLoadTodayImage.setBackgroundResource(R.drawable.loadframelist);
		mTodayAnim = (AnimationDrawable) mLoadTodayImage.getBackground();
		View mYesView = mContentView.findViewById(R.id.layout_yes);
		mYesView.setOnClickListener(this);
		mLoadYesImage = (ImageView) mYesView.findViewById(R.id.loading_image);
		mLoadYesText = (RiseNumberTextView) mYesView.findViewById(R.id.loading_text);
		mLoadYesText.setVisibility(View.GONE);
		mLoadYesImage.setBackgroundResource(R.drawable.loadframelist);
		mYesAnim = (AnimationDrawable) mLoadYesImage.getBackground();
		Button mEarning = (Button) mContentView.findViewById(R.id.btn_earnings);
		mEarning.setOnClickListener(this);
		Button mWithdraw = (Button) mContentView.findViewById(R.id.btn_withdraw);
		mWithdraw.setOnClickListener(this);
		mMsgImage = (ImageView) mContentView.findViewById(R.id.message_image);
		mMsgText = (TextView) mContentView.findViewById(R.id.message_text);
		mMsgText.setOnClickListener(this);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Stops the three loading animations as the views go away; the fields keep the old
		// drawables until onCreateView runs again.
		mSumAnim.stop();
		mTodayAnim.stop();
		mYesAnim.stop();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_earnings)
		{
			// Level "4" accounts get an OwnerIncomeInfo built from the account name and the cached
			// figures, tagged with srcid "MainFragement"; other levels receive the whole
			// TotalIncomeData.
			if (AccountKeeper.getShanghuLevel(getActivity()).equals("4")) {
				OwnerIncomeInfo data = new OwnerIncomeInfo();
				data.setName(AccountKeeper.getShanghuName(getActivity()));
				data.setId(mTotalIncomeData.getId());
				data.setYesterdayMoney(mTotalIncomeData.getYesterdayMoney());
				data.setTodayMoney(mTotalIncomeData.getTodayMoney());
				data.setTotalMoney(mTotalIncomeData.getTotalMoney());
				Intent intent = new Intent(getActivity(), IncomeNextLevelActivity.class);
				intent.putExtra("incomeInfo", data);
				intent.putExtra("srcid", "MainFragement");
				startActivity(intent);
	       	} else {
				Intent intent = new Intent(getActivity(), QueryInComeActivity.class);
				intent.putExtra("total_income", mTotalIncomeData);
				startActivity(intent);
	       	}
		}
		else if (v.getId() == R.id.btn_withdraw)
		{
			// A withdraw flag of "0" only shows a toast; any other value opens
			// IncomeWithdrawNewActivity.
			if (AccountKeeper.getWithdrawFlag(getActivity()).equals("0")) {
				Toast.makeText(getActivity(), "该功能未开放！", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), IncomeWithdrawNewActivity.class);
				startActivity(intent);
			}
		}
		else if (v.getId() == R.id.layout_sum || v.getId() == R.id.layout_today || v.getId() == R.id.layout_yes)
		{
			// Tapping any income panel reruns the income request, which replays the loading
			// animations.
			dataObtain();
		} else if (v.getId() == R.id.message_text) {
			
			// The indicator's selected index equals the current banner page, so it picks the
			// matching entry and its H5 page URL.
			int pos = mIndicatorView.getSelectedIndex();
			if (mMainPageInfo != null && mMainPageInfo.get(pos).getH5Url() != null) {
				
				Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
				intent.putExtra("url", mMainPageInfo.get(pos).getH5Url());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Setting the field to null after dismissing makes later calls do nothing.
	 */
	private void progressDialogDismiss()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Verifies the management password by posting the session token and str with an 8 second
	 * timeout. Code 10000 opens WithdrawSetActivity, 10001 or 10002 end the session, and any other
	 * code shows the server's msg.
	 */
	private void dataVerifyPsw(final String str, int type)
	{
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(getActivity()));
		params.put("password", str);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(8000);
        fh.post("https://chairserver.example/chair/adminpwd.php", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }
            
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try
				{
					JSONObject result = new JSONObject(json);
					if (result.getString("code").equals("10000"))
					{
						Intent intent = new Intent(getActivity(), WithdrawSetActivity.class);
						startActivity(intent);
					}
					else if (result.getString("code").equals("10001") || result.getString("code").equals("10002"))
					{
						// 10001 and 10002 count as an expired session: every tracked activity is
						// finished, auto-login is cleared so the next start asks for credentials,
						// and the login screen opens.
						Toast.makeText(getActivity(), R.string.load_timeout,
								Toast.LENGTH_SHORT).show();
						ActivityManager.getInstance().finishAllActivity();
		       			CommSpMgr.setAutoLogin(getActivity(), false);
		       			Intent intent = new Intent(getActivity(), LoginActivity.class);
		                startActivity(intent);
					}
					else
					{
						Toast.makeText(getActivity(), result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					// A body that is not valid JSON gets the same retry toast as a network
					// failure.
					Toast.makeText(getActivity(), R.string.load_error_and_retry,
							Toast.LENGTH_SHORT).show();
				}
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(), R.string.load_error_and_retry,
						Toast.LENGTH_SHORT).show();
            }
            
        });
	}
	
	/**
	 * Asks WithdrawHttpUtils for the client's withdrawal readiness, which returns the response
	 * string directly, and turns the answer into a code for mHandler. A null response or bad JSON
	 * becomes SET_TIMEOUT; result 8200 becomes SET_SUCC, 8500 SET_PSW, 8700 SET_BANK, 8300
	 * SET_VALID, 8600 SET_ALL, and anything else SET_ERROR carrying the server's msg. All screen
	 * changes happen in the handler, not here.
	 */
	private void checkClientIsVerify()
	{
		String jsonStr = WithdrawHttpUtils.verifyClientPost(getActivity(), true);
		if (jsonStr == null)
		{
			Message msg = new Message();
	        msg.arg1 = SET_TIMEOUT;
	        mHandler.sendMessage(msg);
		}
		else
		{
			try
			{
				JSONObject temp = new JSONObject(jsonStr);
				// String.equals is used on the value from get, so the result field must arrive as
				// a JSON string; a numeric value would fall through to SET_ERROR.
				if (temp.get("result").equals("8200"))
				{
					// Each of the readiness branches except the final error branch stores the
					// server's RSA public key through AccountKeeper before signalling.
					String publickey = temp.getJSONObject("data").getString("publicKey");
					AccountKeeper.saveRSAPublicKey(getActivity(), publickey);
					Message msg = new Message();
			        msg.arg1 = SET_SUCC;
			        mHandler.sendMessage(msg);
				}
				else if (temp.get("result").equals("8500"))
				{
					String publickey = temp.getJSONObject("data").getString("publicKey");
					AccountKeeper.saveRSAPublicKey(getActivity(), publickey);
					Message msg = new Message();
			        msg.arg1 = SET_PSW;
			        msg.obj = temp.get("msg");
			        mHandler.sendMessage(msg);
				}
				else if (temp.get("result").equals("8700"))
				{
					String publickey = temp.getJSONObject("data").getString("publicKey");
					AccountKeeper.saveRSAPublicKey(getActivity(), publickey);
					Message msg = new Message();
			        msg.arg1 = SET_BANK;
			        msg.obj = temp.get("msg");
			        mHandler.sendMessage(msg);
				}
				else if (temp.get("result").equals("8300"))
				{
					JSONObject data = temp.getJSONObject("data");
					// For 8300 the key and phone are saved only while validPhone is empty, so a
					// later 8300 keeps the first phone; the msg is forwarded either way.
					if (data != null && validPhone.isEmpty())
					{
						String publickey = data.getString("publicKey");
						AccountKeeper.saveRSAPublicKey(getActivity(), publickey);
						validPhone = data.getString("phone");
					}
					Message msg = new Message();
			        msg.arg1 = SET_VALID;
			        msg.obj = temp.get("msg");
			        mHandler.sendMessage(msg);
				}
				else if (temp.get("result").equals("8600"))
				{
					String publickey = temp.getJSONObject("data").getString("publicKey");
					AccountKeeper.saveRSAPublicKey(getActivity(), publickey);
					Message msg = new Message();
			        msg.arg1 = SET_ALL;
			        msg.obj = temp.get("msg");
			        mHandler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
			        msg.arg1 = SET_ERROR;
			        msg.obj = temp.get("msg");
			        mHandler.sendMessage(msg);
				}
			}
			catch (JSONException e)
			{
				Message msg = new Message();
		        // A parse failure is reported as a timeout, the same as no response.
		        msg.arg1 = SET_TIMEOUT;
		        mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the banner list for the fixed coName parameter with a 60 second timeout. Each array
	 * element supplies title, url and h5Url; its image is looked up in the cache under
	 * "load"+index plus the name FileUtil.getFileName gives, and downloaded only when absent.
	 * Afterwards the headline shows the first entry's title, or is hidden.
	 */
	private void imageDataObtain()
	{
		AjaxParams params = new AjaxParams();
		params.put("coName", "examplecorp");
		FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("http://statsserver.example/stats/getImagesUrlNew/geturlsNew.action", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }
            
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // the user has left the screen and the fragment is detached
                if (getActivity() == null) return;
                try
				{
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i ++) {
						MainPageInfo info =new MainPageInfo();
						JSONObject temp = jsonArray.getJSONObject(i);
						info.setTitle(temp.getString("title"));
						info.setUrl(temp.getString("url"));
						info.setH5Url(temp.getString("h5Url"));
						String path = temp.getString("url");
						String name = FileUtil.getFileName(path);
						mMainPageInfo.add(info);
						// Example: with i = 1 and name n, the cache file checked is "load1"+n; if
						// present it is recorded in slot 2, otherwise downloadImage fetches it and
						// records it there on success.
						if (!contrastImageHandler("load" + i, name)) {
							downloadImage(path, "load" + i, name);
						}
					}
					// INVISIBLE rather than GONE keeps the headline's space in the layout.
					if (mMainPageInfo != null && mMainPageInfo.size() > 0 && !mMainPageInfo.get(0).getTitle().isEmpty() && mMainPageInfo.get(0).getTitle() != null ) {
						
						mMsgImage.setVisibility(View.VISIBLE);
						mMsgText.setVisibility(View.VISIBLE);
						mMsgText.setText(mMainPageInfo.get(0).getTitle());
					} else {
						
						mMsgImage.setVisibility(View.INVISIBLE);
						mMsgText.setVisibility(View.INVISIBLE);
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(getActivity(), R.string.get_data_fail,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.get_data_fail,
						Toast.LENGTH_SHORT).show();
            }
            
        });
	}
	
	/**
	 * Variant of imageDataObtain for an array of plain URL strings: it sends no parameters, builds
	 * no MainPageInfo entries and only refreshes the image cache.
	 */
	private void imageDataObtain1()
	{
		AjaxParams params = new AjaxParams();
		FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("http://statsserver.example/stats/getImagesUrlNew/geturlsNew.action", params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }
            
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                try
				{
					JSONArray jsonArray = new JSONArray(json);
					
					for (int i = 0; i < jsonArray.length(); i ++) {
						Object temp = jsonArray.get(i);
						String path = temp.toString();
						String name = FileUtil.getFileName(path);
						if (!contrastImageHandler("load" + i, name)) {
							downloadImage(path, "load" + i, name);
						}
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(getActivity(), R.string.get_data_fail,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(getActivity(), R.string.get_data_fail,
						Toast.LENGTH_SHORT).show();
            }
            
        });
	}
	
	private boolean contrastImageHandler(String filename, String name) {
		
		// Path is the external storage root, AppConfig.IMAGE_CACHE_PATH, then prefix and name
		// joined with no separator, the same form as the names stored in the slots.
		String path = Environment.getExternalStorageDirectory() + File.separator + AppConfig.IMAGE_CACHE_PATH + File.separator + filename + name;
		File file = new File(path);
		if (file.exists()) {
			// The slot is chosen by substring: "load0" gives slot 1, "load1" slot 2, anything else
			// slot 3. So "load10" also lands in slot 2 and "load5" in slot 3.
			if(filename.indexOf("load0")>=0){
				AccountKeeper.saveImageName1(getActivity(), filename + name);
			}else if(filename.indexOf("load1")>=0){
				AccountKeeper.saveImageName2(getActivity(), filename + name);
			}else{
				AccountKeeper.saveImageName3(getActivity(), filename + name);
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Requests the income totals with the session token and a 60 second timeout. onStart hides the
	 * numbers and runs the loading animations; success hands the body to dataJsonParserShow;
	 * failure stops the animations, shows blank numbers and a toast.
	 */
	private void dataObtain()
	{
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(getActivity()));
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.post("https://chairserver.example/chair/totalIncome.php", params, new AjaxCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				mLoadTodayText.setVisibility(View.GONE);
				mLoadYesText.setVisibility(View.GONE);
				mLoadSumText.setVisibility(View.GONE);
				mLoadTodayImage.setVisibility(View.VISIBLE);
				mLoadYesImage.setVisibility(View.VISIBLE);
				mLoadSumImage.setVisibility(View.VISIBLE);
				mSumAnim.start();
				mTodayAnim.start();
				mYesAnim.start();
			}
			
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (getActivity() == null) return;
				try
				{
					dataJsonParserShow(json);
				}
				catch (JSONException e)
				{
					// A body that is not the expected JSON leaves the number views shown with
					// their previous text, since dataJsonParserShow already ended the loading
					// state before parsing.
					Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) return;
				mSumAnim.stop();
				mTodayAnim.stop();
				mYesAnim.stop();
				mLoadTodayText.setVisibility(View.VISIBLE);
				mLoadYesText.setVisibility(View.VISIBLE);
				mLoadSumText.setVisibility(View.VISIBLE);
				mLoadTodayImage.setVisibility(View.GONE);
				mLoadYesImage.setVisibility(View.GONE);
				mLoadSumImage.setVisibility(View.GONE);
				// Numbers are blanked rather than left showing earlier values.
				mLoadTodayText.setText("");
				mLoadYesText.setText("");
				mLoadSumText.setText("");
				Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Ends the loading state first, so every outcome, including a parse exception thrown below,
	 * leaves the animations stopped and the number views shown.
	 */
	private void dataJsonParserShow(String jsonStr) throws JSONException
	{
		mSumAnim.stop();
		mTodayAnim.stop();
		mYesAnim.stop();
		mLoadTodayText.setVisibility(View.VISIBLE);
		mLoadYesText.setVisibility(View.VISIBLE);
		mLoadSumText.setVisibility(View.VISIBLE);
		mLoadTodayImage.setVisibility(View.GONE);
		mLoadYesImage.setVisibility(View.GONE);
		mLoadSumImage.setVisibility(View.GONE);
		JSONObject result = new JSONObject(jsonStr);
		if (result.getString("code").equals("10000"))
		{
			JSONObject tempObject = result.getJSONObject("data");
			// Each figure passes through dataFormat for both the stored data and the animated
			// view; the keys "todayIcome" and "yesterdayIcome" must match the server's JSON
			// exactly.
			mTotalIncomeData.setTodayMoney(dataFormat(tempObject.getString("todayIcome")));
			mTotalIncomeData.setYesterdayMoney(dataFormat(tempObject.getString("yesterdayIcome")));
			mTotalIncomeData.setTotalMoney(dataFormat(tempObject.getString("totalIncome")));
			// shanghuid becomes the id later placed in OwnerIncomeInfo for level 4 accounts.
			mTotalIncomeData.setId(tempObject.getString("shanghuid"));
			mLoadSumText.withNumber(dataFormat(tempObject.getString("totalIncome")));
			mLoadSumText.setDuration(1000);
			mLoadSumText.start();
			mLoadTodayText.withNumber(dataFormat(tempObject.getString("todayIcome")));
			mLoadTodayText.setDuration(1000);
			mLoadTodayText.start();
			mLoadYesText.withNumber(dataFormat(tempObject.getString("yesterdayIcome")));
			mLoadYesText.setDuration(1000);
			mLoadYesText.start();
		}
		else
		{
			// Here 10004 also counts as an expired session, besides the 10001 and 10002 that
			// dataVerifyPsw handles.
			if (result.getString("code").equals("10001") || result.getString("code").equals("10002") || result.getString("code").equals("10004"))
			{
				Toast.makeText(getActivity(), R.string.load_timeout, Toast.LENGTH_SHORT).show();
				ActivityManager.getInstance().finishAllActivity();
       			CommSpMgr.setAutoLogin(getActivity(), false);
       			Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
			}
			else
			{
				Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
			}
			// On any non-success code the numbers are blanked, even after redirecting to login.
			mLoadTodayText.setText("");
			mLoadYesText.setText("");
			mLoadSumText.setText("");
		}
	}
	
	/**
	 * Converts a numeric string for display. Null, empty or "null" become "0"; values under 10000
	 * come back as the original string; larger ones are divided by 10000, formatted with two
	 * decimals and suffixed with 万 (ten thousand). Example: "25000" gives 2.5, shown as "2.50万";
	 * "9999" gives 0.9999 and stays "9999". A non-numeric string makes Float.valueOf throw
	 * NumberFormatException.
	 */
	private String dataFormat(String tempObject) {
		if (tempObject == null || tempObject.isEmpty() || tempObject.equals("null")) {
			tempObject = "0";
		} else {
			float temp = Float.valueOf(tempObject) / 10000;
			if (temp < 1) {
			} else {
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				String num = decimalFormat.format(temp);
				num = num + "万";
				tempObject = num;
			}
		}
		return tempObject;
	}

	/**
	 * Rounds to two decimals by formatting with "0.00" and parsing back; for example "3.14159"
	 * gives 3.14.
	 */
	private float dataFormatFloat(String tempObject) {
		float temp = Float.valueOf(tempObject);
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String num = decimalFormat.format(temp);
		return Float.valueOf(num).floatValue();
	}
	
	/**
	 * Downloads url to FileUtil.getImageCacheFilePath(index, imageName); on success it records
	 * index+imageName in the slot picked the same way as contrastImageHandler and refreshes the
	 * banner.
	 */
	private void downloadImage(String url, final String index, final String imageName)
	{
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(60000);
		fh.download(url,FileUtil.getImageCacheFilePath(index,
						imageName), new AjaxCallBack<File>()
				{

					@Override
					public void onStart()
					{
					}

					@Override
					public void onFailure(Throwable t,
							int errorNo, String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "图片下载失败！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long count,
							long current)
					{

					}

					@Override
					public void onSuccess(File f)
					{
						super.onSuccess(f);
						if (getActivity() == null) return;
						if(index.indexOf("load0")>=0){
							AccountKeeper.saveImageName1(getActivity(), index + imageName);
						}else if(index.indexOf("load1")>=0){
							AccountKeeper.saveImageName2(getActivity(), index + imageName);
						}else{
							AccountKeeper.saveImageName3(getActivity(), index + imageName);
						}
						// Makes ImageResAdapter rebuild its live pages so the new file replaces
						// the fallback; see getItemPosition.
						mImageResAdapter.notifyDataSetChanged();
						
					}

				});
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}
		
		@Override
		public void onPageSelected(int position)
		{
			mIndicatorView.setSelectedIndex(position);
			// Each case shows the headline only when mMainPageInfo has an entry at that page with
			// a non-empty title; the three cases differ only in the size bound they check.
			switch (position) {
			case 0:
				if (mMainPageInfo != null && mMainPageInfo.size() > 0 && !mMainPageInfo.get(position).getTitle().isEmpty() && mMainPageInfo.get(position).getTitle() != null ) {
					mMsgImage.setVisibility(View.VISIBLE);
					mMsgText.setVisibility(View.VISIBLE);
					mMsgText.setText(mMainPageInfo.get(position).getTitle());
				} else {
					mMsgImage.setVisibility(View.INVISIBLE);
					mMsgText.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				if (mMainPageInfo != null && mMainPageInfo.size() > 1 && !mMainPageInfo.get(position).getTitle().isEmpty() && mMainPageInfo.get(position).getTitle() != null ) {
					mMsgImage.setVisibility(View.VISIBLE);
					mMsgText.setVisibility(View.VISIBLE);
					mMsgText.setText(mMainPageInfo.get(position).getTitle());
				} else {
					mMsgImage.setVisibility(View.INVISIBLE);
					mMsgText.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				if (mMainPageInfo != null && mMainPageInfo.size() > 2 && !mMainPageInfo.get(position).getTitle().isEmpty() && mMainPageInfo.get(position).getTitle() != null ) {
					mMsgImage.setVisibility(View.VISIBLE);
					mMsgText.setVisibility(View.VISIBLE);
					mMsgText.setText(mMainPageInfo.get(position).getTitle());
				} else {
					mMsgImage.setVisibility(View.INVISIBLE);
					mMsgText.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Banner pager adapter with a fixed page count; each page is a new ImageView drawn from its
	 * slot's cached file or from mImgArr.
	 */
	private class ImageResAdapter extends PagerAdapter
	{
		private Context mContext;
		/**
		 * How many upcoming getItemPosition calls still answer POSITION_NONE after a refresh.
		 */
		private int mChildCount = 0;
		
		public ImageResAdapter(Context context)
		{
			mContext = context;
		}
		
		@Override
		public int getCount()
		{
			return mImgArr.length;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			// The counter is set before the base call, because the base call asks getItemPosition
			// about each live page.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes ViewPager destroy and re-instantiate that page, redrawing it
			// from the cache. With three live pages and a counter of 3, each page is rebuilt once;
			// once the counter reaches zero the default answer keeps pages in place.
			if (mChildCount > 0)
			{
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView view = new ImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			drawImageInfo(position, view);
			container.addView(view);
			return view;
		}
		
		/**
		 * Page 0 reads slot 1, page 1 slot 2 and any other page slot 3. With no stored name the
		 * fallback is set as the image source; with a name whose file exists the decoded file
		 * becomes the background; with a name but no file the fallback is used as background.
		 */
		private void drawImageInfo(int position, ImageView view) 
		{
			String pathDir = Environment.getExternalStorageDirectory() + File.separator + AppConfig.IMAGE_CACHE_PATH + File.separator;
			String path;
			if(position == 0){
				if(AccountKeeper.getImageName1(getActivity()) == null || AccountKeeper.getImageName1(getActivity()).isEmpty()) {
					view.setImageResource(mImgArr[position]);
					return;
				}
				else {
					path = pathDir + AccountKeeper.getImageName1(getActivity());
				}
			} else if(position == 1){
				if(AccountKeeper.getImageName2(getActivity()) == null || AccountKeeper.getImageName2(getActivity()).isEmpty()) {
					view.setImageResource(mImgArr[position]);
					return;
				}
				else {
					path = pathDir + AccountKeeper.getImageName2(getActivity());
				}
			} else {
				if(AccountKeeper.getImageName3(getActivity()) == null || AccountKeeper.getImageName3(getActivity()).isEmpty()) {
					view.setImageResource(mImgArr[position]);
					return;
				}
				else {
					path = pathDir + AccountKeeper.getImageName3(getActivity());
				}
			}
			File file = new File(path);
			if(file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				Drawable drawable = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(drawable);
			} else {
				view.setBackgroundResource(mImgArr[position]);
			}
		}
	}
	
	/**
	 * A Handler built with the default constructor runs on the looper of the thread that creates
	 * the fragment. Every message first dismisses any progress dialog, then arg1 selects the
	 * screen or message.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			progressDialogDismiss();
			if (msg.arg1 == SET_SUCC)
			{
				Intent intent = new Intent(getActivity(), IncomeWithdrawActivity.class);
				startActivity(intent);
			}
			else if (msg.arg1 == SET_ERROR)
			{
				// A null msg falls back to the fixed timeout text.
				String temp = (String) msg.obj;
				if (temp == null)
				{
					UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
				}
				else
				{
				    UiUtils.toast(getActivity(), false, temp);
				}
			}
			else if (msg.arg1 == SET_ALL)
			{
				// SET_ALL asks for the management password in an edit dialog; saving sends the
				// entered text to dataVerifyPsw.
				CommEditDialog mDialog = new CommEditDialog(getActivity());
                mDialog.setTitle("管理密码");
                mDialog.setHint("请输入管理密码");
                mDialog.setTransformationMethod();
                mDialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
                    @Override
					public void onSave(String content)
					{
						dataVerifyPsw(content, 0);
					}
                });
                mDialog.show();
			}
			else if (msg.arg1 == SET_PSW)
			{
				Intent intent = new Intent(getActivity(), WithdrawSetPswActivity.class);
				startActivity(intent);
			}
			else if (msg.arg1 == SET_BANK)
			{
				Intent intent = new Intent(getActivity(), WithdrawSetBankActivity.class);
				startActivity(intent);
			}
			else if (msg.arg1 == SET_VALID)
			{
				// validPhone was set by the 8300 branch of checkClientIsVerify.
				Intent intent = new Intent(getActivity(), WithdrawPhoneVaildActivity.class);
				intent.putExtra("phone", validPhone);
				startActivity(intent);
			}
			else if (msg.arg1 == SET_TIMEOUT)
			{
				UiUtils.toast(getActivity(), false, "服务器连接超时，请重试！");
			}
		}
	};
}
