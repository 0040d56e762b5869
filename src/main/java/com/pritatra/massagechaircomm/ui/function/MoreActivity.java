/*
 * Builds a two-mode screen with a local chat pane and a message pane. In the chat pane, typed text
 * or a picked or captured image is appended to a message list. The message pane lists one preset
 * article, and the header items open popup menus or a web view. onCreate fills both lists and
 * their adapters in setupData before findViews and changeTab(0), so each adapter exists when its
 * pane is first shown. Sent items and the delayed canned reply all go into mChatMsgDataList and
 * are redrawn through notifyDataSetChanged. Gallery and camera picks come back through
 * onActivityResult, which resolves a file path and hands it to sendMassageImageHandler, and every
 * link ends in WebViewActivity through jumpActivity.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.api.AccountKeeper;
import com.pritatra.massagechaircomm.global.AppConfig;
import com.pritatra.massagechaircomm.global.ChatMsgEntityData;
import com.pritatra.massagechaircomm.global.MassageShowData;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.ui.function.adpater.ChatMsgViewAdapter;
import com.pritatra.massagechaircomm.ui.function.adpater.MassageShowAdapter;
import com.pritatra.massagechaircomm.utils.GetPathFromUri4kitkat;
import com.pritatra.massagechaircomm.utils.StorageUtils;
import com.pritatra.massagechaircomm.view.PopMenuView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener{

	private ListView mMsgListView;
	private ListView mChatListView;
	private ImageView image_input_up;
	private ImageView image_input_down;
	private LinearLayout massage_add_layout;
	private RelativeLayout massage_send_layout;
	private RelativeLayout massage_show_layout;
	private Button mSendBtn;
	private EditText msgEditText;
	private ImageView photoImage;
	private ImageView cameraImage;
	/**
	 * Toggled on each massage_add click; true means the attachment row was last made visible by
	 * that click.
	 */
	private boolean mAddCheck = false;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult: the
	 * camera uses 1 and the gallery picker 2.
	 */
	final int TAKE_PICTURE = 1;
	final int TAKE_PHOTO_ALBUM = 2;
	
    private PopMenuView popLifeMenuView;
    private PopMenuView popSmartMenuView;
    private PopMenuView popUsMenuView;
    private MassageShowAdapter mMsgViewAdapter;
    private ChatMsgViewAdapter mChatMsgViewAdapter;
    private List<MassageShowData> mMsgDataList;
    private List<ChatMsgEntityData> mChatMsgDataList;
    /**
     * Created during construction on the UI thread, so the postDelayed runnable in
     * sendMassageHandler touches the list and adapter on that same thread.
     */
    private Handler mHandler = new Handler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_more);
		setupData();
		initTitle();
		findViews();
		changeTab(0);
	}
	
	private void initTitle(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	MoreActivity.this.finish();
            }  
        });
	}
	
	private void setupData(){
		initChatInfo();
		initMessageInfo();
	}
	
	/**
	 * Seeds the chat with one incoming text entry from "host" (sendMsg false), stamped with the
	 * current time. The adapter wraps this same list, so later add calls appear once
	 * notifyDataSetChanged runs.
	 */
	private void initChatInfo(){
		mChatMsgDataList = new ArrayList<ChatMsgEntityData>();
		ChatMsgEntityData data = new ChatMsgEntityData();
		data.setName("host");
		data.setMessage("请耐心等待，我们的客服会马上联系您！");
		data.setDate(getCurTime("yyyy-MM-dd HH:mm:ss"));
		data.setTextMsg(true);
		data.setSendMsg(false);
		mChatMsgDataList.add(data);
		mChatMsgViewAdapter = new ChatMsgViewAdapter(this, mChatMsgDataList);
	}
	
	/**
	 * Builds the message pane's data as a single entry with a fixed date, title and article
	 * address, wrapped in MassageShowAdapter.
	 */
	private void initMessageInfo(){
		mMsgDataList = new ArrayList<MassageShowData>();
		MassageShowData data = new MassageShowData();
		data.setDate("9月20号");
		data.setTitle("智能按摩椅|遇到问题如何联系悦享客服？");
		data.setUrl("http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=516932955&idx=1&sn=88f25d0ca7a423b1859fe550d897116f#wechat_redirect");
		mMsgDataList.add(data);
		mMsgViewAdapter = new MassageShowAdapter(this, mMsgDataList);
	}
	
	/**
	 * Looks up the views and routes their clicks to this activity's onClick. The about-us and
	 * health-life popups are built here so that onClick finds them ready when it shows them.
	 */
	private void findViews() {
		mMsgListView = (ListView)findViewById(R.id.message_listview);
		TextView health_life = (TextView) findViewById(R.id.health_life);
		health_life.setOnClickListener(this);
		TextView smart_home = (TextView) findViewById(R.id.smart_home);
		smart_home.setOnClickListener(this);
		TextView about_us = (TextView) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		massage_show_layout = (RelativeLayout)findViewById(R.id.massage_show_layout);
		massage_add_layout = (LinearLayout)findViewById(R.id.massage_add_layout);
		mChatListView = (ListView)findViewById(R.id.chatmsg_listview);
		ImageView mImageAdd = (ImageView)findViewById(R.id.massage_add);
		mImageAdd.setOnClickListener(this);
		msgEditText = (EditText)findViewById(R.id.massage_text);
		photoImage = (ImageView)findViewById(R.id.massage_photo);
		photoImage.setOnClickListener(this);
		cameraImage = (ImageView)findViewById(R.id.massage_camera);
		cameraImage.setOnClickListener(this);
		massage_send_layout = (RelativeLayout)findViewById(R.id.massage_send_layout);
		mSendBtn = (Button)findViewById(R.id.massage_send_btn);
		mSendBtn.setOnClickListener(this);
		image_input_down = (ImageView)findViewById(R.id.massage_input_down);
		image_input_down.setOnClickListener(this);
		image_input_up = (ImageView)findViewById(R.id.massage_input_up);
		image_input_up.setOnClickListener(this);
		
		aboutUsPopInit();
		healthLifePopInit();
	}
	
	/**
	 * Index 0 shows the chat pane with its input bar, and any other value shows the message list
	 * pane. Both branches hide the attachment row, and each branch sets the adapter again on the
	 * list it reveals.
	 */
	private void changeTab(int index){
		if(index == 0){
			massage_add_layout.setVisibility(View.GONE);
			massage_show_layout.setVisibility(View.GONE);
			massage_send_layout.setVisibility(View.VISIBLE);
			mChatListView.setVisibility(View.VISIBLE);
			mMsgListView.setVisibility(View.GONE);
			mChatListView.setAdapter(mChatMsgViewAdapter);
		}else{
			massage_add_layout.setVisibility(View.GONE);
			massage_send_layout.setVisibility(View.GONE);
			massage_show_layout.setVisibility(View.VISIBLE);
			mChatListView.setVisibility(View.GONE);
			mMsgListView.setVisibility(View.VISIBLE);
			mMsgListView.setAdapter(mMsgViewAdapter);
		}
	}
	/**
	 * Alternative setup that binds the message adapter to list_view, forces the message pane
	 * visible and builds all three popups, including the smart-home one; onCreate calls findViews
	 * instead.
	 */
	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	MoreActivity.this.finish();
            }  
        });
		ListView mListView = (ListView)findViewById(R.id.list_view);
		mListView.setAdapter(mMsgViewAdapter);
		TextView health_life = (TextView) findViewById(R.id.health_life);
		health_life.setOnClickListener(this);
		TextView smart_home = (TextView) findViewById(R.id.smart_home);
		smart_home.setOnClickListener(this);
		TextView about_us = (TextView) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		findViewById(R.id.massage_send_layout).setVisibility(View.GONE);
		findViewById(R.id.massage_show_layout).setVisibility(View.VISIBLE);
		
		smarthomePopInit();
		aboutUsPopInit();
		healthLifePopInit();
	}

    /**
     * A one-item popup. Choosing the item dismisses the menu and opens a fixed article page in
     * WebViewActivity, whatever the position.
     */
    private void healthLifePopInit() {
        //菜单项
        String[] healthLifeArray =  {"科技视图"};
        //初始化菜单
        popLifeMenuView = new PopMenuView(this);
        //设置菜单多个item点击监听
        popLifeMenuView.addItems(healthLifeArray);
        popLifeMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                popLifeMenuView.dismiss();
                
                String url = "http://mp.weixin.qq.com/mp/homepage?__biz=MzAwMTc3NTIxMQ==&hid=4&sn=c61f8cb7c877c7a776a03544f024ffc4#wechat_redirect";
                jumpActivity(url);
            }
            
        });
    }
    
    /**
     * Both overloads start WebViewActivity with the address under the "url" extra; this one takes
     * the address directly.
     */
    private void jumpActivity(String url){
    	Intent intent = new Intent(this, WebViewActivity.class);
    	intent.putExtra("url", url);
		startActivity(intent);
    }
    
    /**
     * Looks the address up through getUrl, so any index outside 0 to 11 sends an empty address.
     */
    private void jumpActivity(int index){
    	String url = getUrl(index);
    	Intent intent = new Intent(this, WebViewActivity.class);
    	intent.putExtra("url", url);
		startActivity(intent);
    }
    
    /**
     * A two-item popup: position 0 opens the shop page, and any other position opens the vendor
     * site.
     */
    private void smarthomePopInit() {
        //菜单项
        String[] smartHomeArray =  {"购买商城","官方网站"};
        //初始化菜单
        popSmartMenuView = new PopMenuView(this);
        //设置菜单多个item点击监听
        popSmartMenuView.addItems(smartHomeArray);
        popSmartMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                popSmartMenuView.dismiss();
                String url = "";
                if(position == 0)
                	url = "https://h5.koudaitong.com/v2/showcase/homepage?alias=ogpxs6md";
                else 
                	url = "http://www.vendor.example/";
                jumpActivity(url);
            }
        });
    }
    
    /**
     * A four-item popup whose positions 0 to 3 map, in menu order, to addresses from getNextUrl.
     */
    private void aboutUsPopInit() {
        //菜单项
        String[] aboutUsArray =  {"关于企业","企业产品","招商中心","联系方式"};
        //初始化菜单
        popUsMenuView = new PopMenuView(this);
        //设置菜单多个item点击监听
        popUsMenuView.addItems(aboutUsArray);
        popUsMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                popUsMenuView.dismiss();
                String url = getNextUrl(position);
                jumpActivity(url);
            }
        });
    }

	/**
	 * A table of twelve page addresses keyed by index 0 to 11; any other index returns the empty
	 * string.
	 */
	private String getUrl(int curIndex){
		String urlStr = "";
		switch (curIndex) {
		case 0:
			urlStr = "http://z.m.jd.com/project/details/56965.html?from=jr_search&type=0#";
			break;
		case 1:
			urlStr = "http://mp.weixin.qq.com/mp/homepage?__biz=MzAwMTc3NTIxMQ==&hid=2&sn=499e1099756f7423703354c2ee4039bc#wechat_redirect";
			break;
		case 2:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=516932985&idx=1&sn=6dfb33c0b8f0bb130efb3e4769bc5b53&scene=18#wechat_redirect";
			break;
		case 3:
			urlStr = "http://www.rabbitpre.com/m/mEJriyx";
			break;
		case 4:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=416932863&idx=1&sn=e7e04c5d0d2b6ab9c55aac52ba2d9573&scene=18#wechat_redirect";
			break;
		case 5:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=416928483&idx=1&sn=5f290201719ca8acefe4079970b30e2b&scene=18#wechat_redirect";
			break;
		case 6:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=416927185&idx=1&sn=ba595eb0b2d6dfb536164c64dfb81c09&scene=18#wechat_redirect";
			break;
		case 7:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=416914289&idx=1&sn=8556c6e926521df06aa9b216139d8f6b&scene=18#wechat_redirect";
			break;
		case 8:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=412173620&idx=1&sn=ff1b5306ca50c27ef77d84a5c127bc71&scene=18#wechat_redirect";
			break;
		case 9:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=412173925&idx=1&sn=8a342e3a4356a0dfea35f8c82a43b54b&scene=18#wechat_redirect";
			break;
		case 10:
			urlStr = "http://www.vendor.example/";
			break;
		case 11:
			urlStr = "http://vendor-site.example/index.html?rd=0.04716445389203727";
			break;

		default:
			break;
		}
		return urlStr;
	}
	
	/**
	 * Addresses for the four about-us menu items, indexed by menu position; any other position
	 * returns the empty string.
	 */
	private String getNextUrl(int curIndex){
		String urlStr = "";
		switch (curIndex) {
		case 0:
			urlStr = "http://mp.weixin.qq.com/s/RqxxQbyLWcXcKjrEchvCcg";
			break;
		case 1:
			urlStr = "http://mp.weixin.qq.com/s?__biz=MzAwMTc3NTIxMQ==&mid=416932863&idx=1&sn=e7e04c5d0d2b6ab9c55aac52ba2d9573&scene=18#wechat_redirect";
			break;
		case 2:
			urlStr = "http://g.eqxiu.com/s/YgewRuBj";
			break;
		case 3:
			urlStr = "https://mmbiz.qlogo.cn/mmbiz_jpg/heUeR7ojd8pJhx99HgxVv64YuzeT1DlyRW23lEPg4aa9txnZRPgjxyROVoIBs7jCF1X03CGCWGXsNPTeT9Zo5A/0?wx_fmt=jpeg";
			break;
		default:
			break;
		}
		return urlStr;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.massage_add:
			mAddCheck = !mAddCheck;
			if(mAddCheck){
				massage_add_layout.setVisibility(View.VISIBLE);
			}else{
				massage_add_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.massage_send_btn:
			sendMassageHandler();
			break;
		case R.id.massage_photo:
			getPhotoAblum();
			break;
		case R.id.massage_camera:
			// No output Uri is supplied, so onActivityResult reads only the small bitmap returned
			// in the "data" extra.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, TAKE_PICTURE);
			break;
		case R.id.massage_input_up:
			changeTab(1);
			break;
		case R.id.massage_input_down:
			changeTab(0);
			break;
		case R.id.health_life:
			popLifeMenuView.showAsDropDown(v,1.2f);
			break;
		case R.id.smart_home:
        {    
            String url = "http://www.vendor.example/";
            jumpActivity(url);
        }
			break;
		case R.id.about_us:
			popUsMenuView.showAsDropDown(v,3.5f);
			break;
		default:
			break;
		}
	}

	private void getPhotoAblum(){
		final String IMAGE_TYPE = "image/*";
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(IMAGE_TYPE);
		startActivityForResult(intent, TAKE_PHOTO_ALBUM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imagePath = null;
		if(requestCode == TAKE_PICTURE){
			if(resultCode == Activity.RESULT_OK){
				Bundle extras = data.getExtras();  
	            Bitmap bitmap = (Bitmap) extras.get("data");  
	            String imageName = getCurTime("yyyyMMddHHmmss") + ".jpg";
	    		String path = AppConfig.CAMERA_IMAGE_CACHE_PATH;
	    		File cameraImgDir = StorageUtils.getOwnCacheDirectory(this, path);
	    		if(!cameraImgDir.exists()){
	    			cameraImgDir.mkdirs();
	    		}
	    		imagePath = Environment.getExternalStorageDirectory() + File.separator + path +File.separator + imageName;
	    		File myCaptureFile = new File(cameraImgDir, imageName); 
	            BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		            // Uses quality 80 on the 0 to 100 JPEG scale. The chat entry is added only
		            // after the stream is flushed and closed, so a write failure leaves the chat
		            // unchanged.
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		            bos.flush(); 
		            bos.close();
		            sendMassageImageHandler(imagePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if (requestCode == TAKE_PHOTO_ALBUM){
			if (Activity.RESULT_OK == resultCode)
			{
			    final Uri originalUri = data.getData();		
			    
			    // A media-store query is tried first. If it yields null, GetPathFromUri4kitkat
			    // resolves the Uri instead, and a null or empty result there ends in the
			    // empty-message toast.
			    imagePath = getRealFilePath(originalUri);
			    if(imagePath == null){
			    	imagePath = GetPathFromUri4kitkat.getPath(this, originalUri);
			    }
			    sendMassageImageHandler(imagePath);
			}
		}
	}
	
	/**
	 * Queries the Uri for the MediaStore DATA column and returns the first row's value; a null
	 * Uri, a null cursor or an empty result all give null. Calling loadInBackground directly runs
	 * the query synchronously on the calling thread. The finally block closes the cursor even when
	 * getColumnIndexOrThrow throws for a missing column.
	 */
	public String getRealFilePath( final Uri uri ) {
	    String data = null;
	    if ( uri != null ) {
	        String[] projection = { MediaStore.Images.ImageColumns.DATA };
	        CursorLoader loader = new CursorLoader(this, uri, projection, null, null, null);
	        Cursor cursor = loader.loadInBackground();
	        if ( cursor != null ) {
	            try {
	                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
	                if ( cursor.moveToFirst() ) {
	                    data = cursor.getString(column_index);
	                }
	            } finally {
	                cursor.close();
	            }
	        }
	    }
	    return data;
	}

	/**
	 * Appends an outgoing image entry named after the last login name. A null or empty path adds
	 * nothing and shows the massage_null toast.
	 */
	private void sendMassageImageHandler(String imagePath){
		if(imagePath != null && !imagePath.isEmpty()){
			ChatMsgEntityData mData = new ChatMsgEntityData();
			mData.setDate(getCurTime("yyyy-MM-dd HH:mm:ss"));
			mData.setName(AccountKeeper.getLastLoginName(this));
			mData.setSendMsg(true);
			mData.setLocalImagePath(imagePath);
			mData.setTextMsg(false);
			mChatMsgDataList.add(mData);
			mChatMsgViewAdapter.notifyDataSetChanged();
		}else{
			toastMsg(R.string.massage_null);
		}
	}
	
	/**
	 * Appends the typed text as an outgoing entry, clears the input, then schedules the reply
	 * below. Empty input only shows the massage_null toast.
	 */
	private void sendMassageHandler(){
		String msg = msgEditText.getText().toString();
		if(msg !=null && !msg.isEmpty()){
			ChatMsgEntityData mData = new ChatMsgEntityData();
			mData.setDate(getCurTime("yyyy-MM-dd HH:mm:ss"));
			mData.setName(AccountKeeper.getLastLoginName(this));
			mData.setMessage(msg);
			mData.setTextMsg(true);
			mData.setSendMsg(true);
			mChatMsgDataList.add(mData);
			mChatMsgViewAdapter.notifyDataSetChanged();
			msgEditText.setText("");
			// Canned reply shown shortly after the user's message
			mHandler.postDelayed(new Runnable() {
				// Each send schedules its own reply, so two quick sends yield two replies, each
				// appended after whatever the list holds 800 ms later.
				public void run() {
					ChatMsgEntityData mRevData = new ChatMsgEntityData();
					mRevData.setName("host");
					mRevData.setMessage("此功能暂未开放，有问题请拨打服务热线：4000-000-000！");
					mRevData.setDate(getCurTime("yyyy-MM-dd HH:mm:ss"));
					mRevData.setTextMsg(true);
					mRevData.setSendMsg(false);
					mChatMsgDataList.add(mRevData);
					mChatMsgViewAdapter.notifyDataSetChanged();
				}
  
			}, 800);
		}else{
			toastMsg(R.string.massage_null);
		}
	}
	
	/**
	 * Formats the current time with the given SimpleDateFormat pattern in the default locale and
	 * time zone, building a new formatter on every call.
	 */
	private String getCurTime(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
	}
}
