/*
 * Lists the bank cards passed in the "bankInfo" extra and returns the chosen one as the "card"
 * extra with RESULT_OK. Tapping a row only moves the adapter's selectIndex and redraws the list.
 * The choice is read and returned when the toolbar navigation button is pressed. The adapter reads
 * mBankCardList directly, so the list must be assigned in onCreate before initView attaches the
 * adapter.
 */
package com.pritatra.massagechaircomm.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class WithdrawSelectBankActivity extends BaseActivity {


	private ListView mRecyclerView;
	private BankCardAdapter adapter;

	/**
	 * Replaced in onCreate by the intent extra, which may be null; getCount treats null as an
	 * empty list.
	 */
	private List<PeopleBankInfo> mBankCardList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		// The cast is unchecked, so the caller must put a List of PeopleBankInfo under this key.
		mBankCardList = (List<PeopleBankInfo>) getIntent().getSerializableExtra("bankInfo");
		initView();
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This is the only path that sets a result. With no tap the index is still 0, so
				// the first card is returned. With no cards it returns without one.
				if (adapter.getCount() == 0) {
					finish();
					return;
				}
				int index = adapter.getSelectIndex();
				PeopleBankInfo info = mBankCardList.get(index);

				Intent intent = new Intent();
				intent.putExtra("card",info);
				setResult(RESULT_OK,intent);
				finish();
			}
		});

		ImageView imagView = (ImageView) toolbar.findViewById(R.id.add_image);
		// The add icon in the shared toolbar layout is hidden on this screen.
		imagView.setVisibility(View.GONE);

		mRecyclerView = (ListView) findViewById(R.id.RecyclerView_List);
		adapter = new BankCardAdapter();
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only records the position; nothing is returned until the navigation button is
				// pressed.
				adapter.setSelectIndex(position);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class BankCardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBankCardList == null ? 0 : mBankCardList.size();
		}


		/**
		 * Position of the highlighted row, starting at 0; setSelectIndex redraws the list so the
		 * tick moves.
		 */
		private int selectIndex = 0;

		public int getSelectIndex(){
			return  selectIndex;
		}

		public void setSelectIndex(int selectIndex) {
			this.selectIndex = selectIndex;
			notifyDataSetChanged();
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
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh views.
			View view = LayoutInflater.from(WithdrawSelectBankActivity.this).inflate(R.layout.list_bankcard_item, parent, false);
			MyViewHolder holder = new MyViewHolder(view);

			//绑定数据
			PeopleBankInfo info = mBankCardList.get(position);
			holder.tvName.setText(info.getCardInfo().getBankName());
			holder.imageIcon.setImageResource(BankIconUtils.getBankIcon(info.getCardInfo().getBankName()));
			//尾号
			String num = info.getCardInfo().getCardNum().substring(info.getCardInfo().getCardNum().length()-4,info.getCardInfo().getCardNum().length());
			holder.tvCode.setText("尾号为"+num+"的银行卡");

			if(selectIndex == position){
				holder.imgSelect.setImageResource(R.drawable.icon_selected);
			}else{
				// Resource 0 clears the tick on rows that are not selected, such as the previous
				// choice after a new tap.
				holder.imgSelect.setImageResource(0);
			}
			return view;
		}

		class MyViewHolder {
			TextView tvName;
			TextView tvCode;
			ImageView imgSelect;
			ImageView imageIcon;
			public MyViewHolder(View view) {
				tvName = (TextView) view.findViewById(R.id.text_name);
				tvCode =(TextView) view.findViewById(R.id.text_num);
				imgSelect = (ImageView) view.findViewById(R.id.image);
				imageIcon = (ImageView) view.findViewById(R.id.image_icon);
			}
		}
	}

}
