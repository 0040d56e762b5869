/*
 * Hosts two tab fragments, a data view and a merchant view, in one container and switches between
 * them by hiding and showing rather than replacing. onCreate either recovers both fragments by tag
 * after recreation or leaves them null for initFragmentManeger to create. Either way,
 * mFragmentList holds them in tab order, with data at 0 and merchant at 1. changeTab then shows
 * the fragment at the chosen index, hides the others and moves the orange highlight between the
 * two toolbar images.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.function.fragement.DataSelecteFragement;
import com.pritatra.massagechaircomm.ui.function.fragement.MerchantFragement;

import java.util.ArrayList;
import java.util.List;

public class QueryActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * These tags are used both when the fragments are added and when they are found again after
	 * recreation, so the two uses must stay equal.
	 */
	private static final String TAG_DATA = "Data";
	private static final String TAG_MERCHANT = "Merchant";
	private DataSelecteFragement mDataFragment;
	private MerchantFragement mMerchantFragment;
	private ImageView[] mImgToolBarAr;
	private List<Fragment> mFragmentList  = new ArrayList<Fragment>();
	/**
	 * The tab currently shown; changeTab ignores a request for this same index.
	 */
	private int mIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		// After recreation, the FragmentManager has already restored both fragments under these
		// tags. Finding them keeps initFragmentManeger from adding second copies; they go into
		// mFragmentList in tab order, as initFragmentManeger adds new ones.
		if(savedInstanceState!=null)
		{
			FragmentManager fm = getSupportFragmentManager();
			mMerchantFragment = (MerchantFragement)fm.findFragmentByTag(TAG_MERCHANT);
			mDataFragment = (DataSelecteFragement)fm.findFragmentByTag(TAG_DATA);
			mFragmentList.add(mDataFragment);
			mFragmentList.add(mMerchantFragment);
		}
		initView();
	}
	private void initView()
	{
		mImgToolBarAr = new ImageView[2];
		mImgToolBarAr[0] = (ImageView)findViewById(R.id.image_bar_data);
		mImgToolBarAr[1] = (ImageView)findViewById(R.id.image_bar_merchant);
		findViewById(R.id.Text_bar_data).setOnClickListener(this);
		findViewById(R.id.Text_bar_merchant).setOnClickListener(this);
		((Toolbar)findViewById(R.id.Toolbar)).findViewById(R.id.Toolbar_back).setOnClickListener(this);
		initFragmentManeger(0);
	}
	private void initFragmentManeger(int index)
	{
		mImgToolBarAr[0].setBackgroundResource(R.color.white);
		mImgToolBarAr[1].setBackgroundResource(R.color.white);
		mImgToolBarAr[index].setBackgroundResource(R.color.upgrade_orange);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(mDataFragment == null)
		{
			mDataFragment = new DataSelecteFragement();
			mFragmentList.add(mDataFragment);
			ft.add(R.id.FrameLayout_Content,mDataFragment,TAG_DATA);
			if(index != 0)
			{
				ft.hide(mDataFragment);
			}
		}
		if(mMerchantFragment == null)
		{
			mMerchantFragment = new MerchantFragement();
			ft.add(R.id.FrameLayout_Content,mMerchantFragment,TAG_MERCHANT);
			mFragmentList.add(mMerchantFragment);
			if(index != 1)
			{
				ft.hide(mMerchantFragment);
			}
		}
		ft.commitAllowingStateLoss();
	}
	private void changeTab(int index)
	{
		if(mIndex != index)
		{
			mImgToolBarAr[0].setBackgroundResource(R.color.white);
			mImgToolBarAr[1].setBackgroundResource(R.color.white);
			mImgToolBarAr[index].setBackgroundResource(R.color.upgrade_orange);
			mIndex = index;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for(int i = 0; i < mFragmentList.size(); i++)
			{
				Fragment fragment = mFragmentList.get(i);;
				if(index == i)
				{
					ft.show(mFragmentList.get(index));
				}
				else
				{
					ft.hide(fragment);
				}
			}
			// Unlike commitAllowingStateLoss, commit throws IllegalStateException if it is called
			// after the activity has saved its state.
			ft.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.Text_bar_data)
		{
			changeTab(0);
		}
		else if(view.getId() == R.id.Text_bar_merchant)
		{
			changeTab(1);
		}
		else if(view.getId() == R.id.Toolbar_back)
		{
			finish();
		}
	}
}
