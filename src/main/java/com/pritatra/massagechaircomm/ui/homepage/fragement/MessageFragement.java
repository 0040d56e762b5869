/*
 * Lists merchant news messages fetched 10 per page from a remote news endpoint, marking each as
 * read when its creation time is already stored through MessageDataDao. onCreateView builds the
 * views, resets the page index and list, creates the DAO, then requests page 0. Each response goes
 * through dataJsonParserShow, which appends items, swaps between the empty-space and list layouts,
 * and disables the footer once every counted message is loaded. Tapping a row marks it read,
 * stores its time and opens MessageDetailActivity with the content link. onStop saves the first
 * item's time through AccountKeeper.
 */
package com.pritatra.massagechaircomm.ui.homepage.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.data.MessageData;
import com.pritatra.massagechaircomm.data.MessageDataDao;
import com.pritatra.massagechaircomm.protocol.MessageInfo;
import com.pritatra.massagechaircomm.ui.function.MessageDetailActivity;
import com.pritatra.massagechaircomm.ui.homepage.adapter.MessageAdpter;
import com.pritatra.massagechaircomm.utils.UiUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描述：用户消息
 */
public class MessageFragement extends Fragment implements OnClickListener {

	private ListView mListView;

	private View mFooterView;

	private RelativeLayout mSpaceLayout;

	private RelativeLayout mListLayout;

	/**
	 * Grows across pages. Cleared only by the refresh button.
	 */
	private List<MessageInfo> messageInfoList;
	// 页面步长
	private int mPageIndex = 0;
	private MessageAdpter mMessageAdpter;

	/**
	 * Created when a request starts and dismissed and nulled in both outcomes.
	 */
	private Dialog progressDialog;
	
	/**
	 * Local store of creation times. A stored time means that message counts as read.
	 */
	private MessageDataDao mMessageDataDao;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_message, null);
		initView();
		// The page index, list and DAO must exist before obainMessageHandler, because its callback
		// parses into the list and queries the DAO.
		mPageIndex = 0;
		messageInfoList = new ArrayList<MessageInfo>();
		mMessageDataDao = new MessageDataDao(getActivity());
		
		obainMessageHandler();
		return mContentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-pushes the list on resume so read flags set when a row was opened are shown on
		// return.
		mMessageAdpter.setData(messageInfoList);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//保存最新消息时间
		if(messageInfoList != null && messageInfoList.size() > 0){
			// Saved only if the list has items. It takes element 0, the first item of page 0.
			String time = messageInfoList.get(0).getCreateTime();
			AccountKeeper.saveMsgTime(getActivity(), time);
		}
		
	}
	private View mContentView;

	private void initView() {

		mListView = (ListView) mContentView.findViewById(R.id.ListView);
		mMessageAdpter = new MessageAdpter(getActivity());

		mSpaceLayout = (RelativeLayout) mContentView
				.findViewById(R.id.layout_space);
		mListLayout = (RelativeLayout) mContentView
				.findViewById(R.id.layout_list);
		mListView.setAdapter(mMessageAdpter);

		mFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.loading_layout, null);
		// Footer is added as non-selectable, so row clicks never reach it. With no header,
		// positions map directly onto messageInfoList.
		mListView.addFooterView(mFooterView, null, false);
		mFooterView.findViewById(R.id.more_textview).setOnClickListener(this);
		mFooterView.findViewById(R.id.top_but).setOnClickListener(this);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						MessageDetailActivity.class);
				MessageInfo ifo = messageInfoList.get(position);
				// Marks the item read in memory. The stored date below keeps it read after the
				// next fetch.
				messageInfoList.get(position).setRead(true);
				
				MessageData data = new MessageData();
				data.setDate(ifo.getCreateTime());
				try {
					// A failed save is only printed, and the detail screen still opens.
					mMessageDataDao.save(data);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				intent.putExtra("url", ifo.getContent());
				startActivity(intent);
			}
		});

		mContentView.findViewById(R.id.refresh_image).setOnClickListener(this);
	}

	/**
	 * 获取消息
	 */
	public void obainMessageHandler() {

		AjaxParams params = new AjaxParams();
		params.put("news.pageCount", "10");// 每页显示记录数
		params.put("news.pageIndex", "" + mPageIndex);// 页索引，从0开始
		// 商户名称
		params.put("merchant.name", AccountKeeper.getShanghuName(getActivity()));

		// 获取数据
		FinalHttp fh = new FinalHttp();
		// Shorter timeout than the device requests: 8 * 1000 = 8000 ms.
		fh.configTimeout(8 * 1000);
		fh.post("http://news-api.example/CommonWebProject/news_asy_newsList.action", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// 显示进度条
				progressDialog = UiUtils.buildProgressDialog(getActivity(),
						null, getString(R.string.loading_data));
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				// the user has left the screen and the fragment is detached
				if (getActivity() == null) return;
				// Dialog is dismissed before parsing, so a parse error still leaves no spinner.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				try {
					dataJsonParserShow(json);
				} catch (JSONException e) {
					Toast.makeText(getActivity(), R.string.get_data_fail,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) return;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(getActivity(), R.string.get_data_fail,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * @描述: 数据解析,获取消息 返回：是否显示消息
	 */
	private boolean dataJsonParserShow(String jsonStr) throws JSONException {

		// Returns false only when newsCount is not above "0", and callers ignore the result.
		boolean isShow = true;
		JSONObject result = new JSONObject(jsonStr);
		// 用户消息分页
		if (result.getString("newsCount").compareTo("0") > 0) {

			// Each entry needs "title", "content_link" and "create_time", or the parse throws part
			// way through.
			JSONArray temp = result.getJSONArray("list");
			for (int i = 0; i < temp.length(); i++) {
				JSONObject data = temp.getJSONObject(i);
				MessageInfo info = new MessageInfo();
				info.setTitle(data.getString("title"));
				info.setContent(data.getString("content_link"));
				info.setCreateTime(data.getString("create_time"));
				
				// Read state comes from whether this creation time was saved when the message was
				// opened earlier.
				if(mMessageDataDao.isExists(data.getString("create_time"))){
					info.setRead(true);
				}else{
					info.setRead(false);
				}
				
				messageInfoList.add(info);
			}

			// Any data swaps the empty placeholder for the list.
			mSpaceLayout.setVisibility(View.GONE);
			mListLayout.setVisibility(View.VISIBLE);

			mMessageAdpter.setData(messageInfoList);
			
			// Footer is disabled once loaded items reach newsCount. For example, with newsCount
			// "25" and 10 per page, pages 0–2 give 25 items, 25 ≥ 25, and it shows no more data.
			if (messageInfoList.size() >= Integer.valueOf(result
					.getString("newsCount"))) {
				TextView textView = (TextView) mFooterView
						.findViewById(R.id.more_textview);
				textView.setText("无更多数据~");
				textView.setEnabled(false);
			}

		} else {// 没有数据显示
			// No messages: the placeholder layout is shown instead of the list.
			mSpaceLayout.setVisibility(View.VISIBLE);
			mListLayout.setVisibility(View.GONE);
			isShow = false;
		}

		return isShow;
	}

	// 刷新数据
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.refresh_image:
			// Refresh resets to page 0, empties the list and re-enables the footer that a full
			// load may have disabled.
			mPageIndex = 0;
			messageInfoList.clear();
			TextView moreView = (TextView) mFooterView.findViewById(R.id.more_textview);
			moreView.setText(R.string.more_data_loading);
			moreView.setEnabled(true);
			obainMessageHandler();
			break;
		case R.id.more_textview:
			// Moves to the next page index before requesting, so the next response appends to the
			// list.
			mPageIndex++;
			obainMessageHandler();
			break;
		case R.id.top_but:
			// Scrolls back to the top row.
			mListView.smoothScrollToPosition(0);
			break;
		default:
			break;
		}
	}

}
