/*
 * Loads the merchant list for the logged-in account, shows it as a tree and offers a pinyin search
 * over the same data. Picking a merchant from either list finishes the activity with that
 * merchant's id and name, plus the date range held in DataSelecteFragement's static fields. The
 * request is posted to the handler after the view is built. On success, the JSON is parsed into
 * mMerchantInfo, turned into tree nodes and written to the local search database on a background
 * thread. Node ids are the list index plus one, which both the tree click handler and the parent
 * lookup rely on.
 */
package com.pritatra.massagechaircomm.ui.function.fragement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.protocol.MerchantInfo;
import com.pritatra.massagechaircomm.ui.function.Tree.Node;
import com.pritatra.massagechaircomm.ui.function.Tree.NodeBean;
import com.pritatra.massagechaircomm.ui.function.Tree.TreeListViewAdapter;
import com.pritatra.massagechaircomm.ui.function.Tree.TreeViewAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.SearchAdapter;
import com.pritatra.massagechaircomm.ui.function.search.DatabaseAdapter;
import com.pritatra.massagechaircomm.ui.function.search.PinYin;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantFragement extends Fragment implements
		View.OnClickListener {

	private View mContentView;
	private TreeViewAdapter<NodeBean> mAdapter;
	private List<NodeBean>  mDatas = new ArrayList<NodeBean>();
	private ListView mListView;
	/**
	 * Holds merchants in server order; the entry at position i has mId i+1, so a tree node id
	 * minus one indexes this list.
	 */
	private List<MerchantInfo> mMerchantInfo = new ArrayList<>();
	private ProgressDialog mProgressDialog;
	private ListView mAutoListView;
	
	private List<String>  mMerchantName = new ArrayList<>();
	private List<MerchantInfo>  mSearchMerchantInfo = new ArrayList<>();
	
	private SearchAdapter       mSearchAdapter;
	/**
	 * Created while the fragment builds its view, so posted work runs on that thread after
	 * onCreateView returns.
	 */
	private Handler mHandler = new Handler();
	private EditText   edSearchText;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragement_merchant, null);
		
		initData();
		initView();
		mProgressDialog = UiUtils.buildProgressDialog(getActivity(), null, getString(R.string.loading_data));
		
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				obtainMerchant();
			}
		});
		return mContentView;
	}


	
	private void initData() {
		// Empties the local search table before a new load so that searches do not return
		// merchants from an earlier load.
		DatabaseAdapter.getIntance(getActivity()).deleteAll();
		mMerchantName.clear();
	}


	private void initView() {
		mListView = (ListView) mContentView.findViewById(R.id.ListView);
		try {
			mAdapter = new TreeViewAdapter<NodeBean>(mListView, getActivity(),
					mDatas, 10, true);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					//单击事件处理
					int pos = node.getId()-1;
					// Node ids were assigned as index + 1 in ShowData, hence the minus one.
					MerchantInfo info = mMerchantInfo.get(pos);
	
					Intent intent = new Intent();
					// Returns the range last chosen in DataSelecteFragement, read from its static
					// fields.
					intent.putExtra("start_time", DataSelecteFragement.getmDataStartTime());
					intent.putExtra("end_time", DataSelecteFragement.getmDataEndTime());
					intent.putExtra("shanghuid", info.getShanghuId());
					intent.putExtra("shanghuname", info.getShanghuName());
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}

				@Override
				public void onCheckChange(Node node, int position,
						List<Node> checkedNodes) {
					int pos = node.getId()-1;
					MerchantInfo info = mMerchantInfo.get(pos);
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mListView.setAdapter(mAdapter);
		
		
		mAutoListView = (ListView) mContentView.findViewById(R.id.auto_list);
		mSearchAdapter = new SearchAdapter(getActivity(), mSearchMerchantInfo);
		mAutoListView.setAdapter(mSearchAdapter);
		mAutoListView.setVisibility(View.GONE);
		
		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				MerchantInfo info = (MerchantInfo) mSearchAdapter.getItem(position);
				//更改EditText为选中的商户
				edSearchText.setText(info.getShanghuName());
				mAutoListView.setVisibility(View.GONE);
				
				Intent intent = new Intent();
				intent.putExtra("start_time", DataSelecteFragement.getmDataStartTime());
				intent.putExtra("end_time", DataSelecteFragement.getmDataEndTime());
				intent.putExtra("shanghuid", info.getShanghuId());
				intent.putExtra("shanghuname", info.getShanghuName());
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				
			}		
		});
		
		edSearchText = (EditText) mContentView.findViewById(R.id.EditText_find);
		edSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// edSearchText的内容变化时
				List<MerchantInfo> testArray = new ArrayList<MerchantInfo>();
				// Empty text keeps the list empty, so clearing the box clears the suggestions;
				// otherwise the text is converted with PinYin.getPinYin before querying.
				if (!TextUtils.isEmpty(edSearchText.getText().toString())) {
					testArray = DatabaseAdapter.getIntance(getActivity()).queryInfo(PinYin.getPinYin(edSearchText.getText().toString()));
				}
				mSearchAdapter.refreshData(testArray);
	
				// The suggestion list is shown after every change, even when nothing matches.
				mAutoListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
		
	}
	

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		default:
			break;
			
		}
		
	}
	

	private void obtainMerchant() {

		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(getActivity()));
		FinalHttp fh = new FinalHttp();
		// The request times out after 60 seconds, and the account token is its only parameter.
		fh.configTimeout(60000);
		fh.post("https://chairserver.example/chair/sub.php", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(final String json) {
				super.onSuccess(json);
						try {
							// A JSONException from parsing skips ShowData and shows the retry
							// toast.
							dataJsonParser(json);
							ShowData();
						} catch (JSONException e) {
							if (getActivity() != null)
								Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
						}
						
						// The dialog is dismissed on both success and failure; nulling it stops a
						// later callback from dismissing it a second time.
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
									
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// getActivity() is null once the user has left the screen
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.load_error_and_retry, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	private void dataJsonParser(final String jsonStr) throws JSONException {
		if (jsonStr != null) {
			JSONObject result = new JSONObject(jsonStr);
			// Only a code of 10000 is read, and any other code leaves the list unchanged with no
			// message; a missing key makes getString throw JSONException.
			if (result.getString("code").equals("10000")) {
				final JSONArray tempList = result.getJSONArray("data");
				for (int i = 0; i < tempList.length(); i++) {
					final JSONObject tempObj = tempList.getJSONObject(i);

					MerchantInfo info = new MerchantInfo();
					info.setmLevel(tempObj.getString("flag"));
						
					info.setpId(tempObj.getString("fid"));
					info.setShanghuId(tempObj.getString("shanghuid"));
					info.setShanghuName(tempObj.getString("name"));
					// mId is the 1-based position, matching the node id that ShowData assigns.
					info.setmId(i+1);
					
					// Entries are appended, so the list grows if this runs again on the same
					// fragment.
					mMerchantInfo.add(info);
				}
				
			}
		}
	}
	
	private void ShowData(){
		for (int i=0;i < mMerchantInfo.size();i++) {
			MerchantInfo info = mMerchantInfo.get(i);
			// A fid of -1 marks a root. Otherwise the parent is the first merchant whose shanghuid
			// equals this fid, and that merchant's mId becomes the node's parent id.
			if(!info.getpId().equals("-1")){  //有上级结点
				// If no merchant matches the fid, no node is added, and that merchant is missing
				// from the tree though still searchable.
				for(int j=0;j < mMerchantInfo.size();j++){
					if(info.getpId().equals(mMerchantInfo.get(j).getShanghuId())){
						//上一级商户--序号，名称
						NodeBean mNode = new NodeBean(i+1,mMerchantInfo.get(j).getmId(),info.getShanghuName());
						mDatas.add(mNode);
						break;
					}
				}
			}else{
				//无上级　序号，名称
				NodeBean mNode = new NodeBean(i+1,0,info.getShanghuName());
				// Roots use parent id 0, which no merchant's mId can equal because ids start at 1.
				mDatas.add(mNode);
			}
		}
		// Rebuilds the tree from mDatas with the same arguments used in initView.
		mAdapter.updateViewData(mDatas,10,true);
		
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				// Fills the search table off the main thread, so a search typed before this
				// finishes may find fewer matches.
				DatabaseAdapter.getIntance(getActivity()).inserInfo(mMerchantInfo);
			}
		}).start();
		
	}


}
