/*
 * Lets the user choose a date range, either from the today, last-week and last-month presets or by
 * tapping a start and end day on a calendar. It returns the range to the hosting activity as
 * start_time and end_time extras. Two flags track the mode: both false means a preset is active
 * and mTextIndex picks which one, while isStartTime or isEndTime means the next calendar tap fills
 * that button. Every date is a yyyy-MM-dd string. The current range is also kept in static fields
 * that MerchantFragement reads when it returns its own result, so those values outlive this
 * fragment's view.
 */
package com.pritatra.massagechaircomm.ui.function.fragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataSelecteFragement extends Fragment implements
		View.OnClickListener {

	/**
	 * Selects the preset that setResult builds: 0 is today, 1 the last week and 2 the last month.
	 * It is read only when neither picking flag is set.
	 */
	private int mTextIndex = 0;
	private View mContentView;
	private Button btnCancle;
	private Button btnOk;
	
	private CalendarView calendar;
	private TextView tvToday;
	private TextView tvWeek;
	private TextView tvMonth;
	private Button btnStart;
	private Button btnEnd;
	
	/**
	 * Set by the start button or by a first calendar tap. While this is true and isEndTime is
	 * false, the calendar callback writes the tapped day to the start button and to
	 * mDataStartTime.
	 */
	private boolean isStartTime;
	private boolean isEndTime;
	
	
	/**
	 * Static so that other fragments can read it through the getters. It is reset to the week
	 * preset each time the view is created and is rewritten by the presets and by calendar taps.
	 */
	public static String mDataStartTime = "";
	
	/**
	 * End of the shared range: empty for the today preset, otherwise tomorrow's date or the day
	 * chosen on the calendar.
	 */
	public static String mDataEndTime = "";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragement_data_select, null);
		initData();
		initView();

		return mContentView;
	}
	
	public static String getmDataStartTime(){
		return mDataStartTime;
	}
	
	public static String getmDataEndTime(){
		return mDataEndTime;
	}

	/**
	 * Defaults to the week preset, with the start six days ago and the end tomorrow; on the 10th
	 * of a month the range runs from the 4th to the 11th.
	 */
	private void initData() {
		isStartTime = false;
		isEndTime = false;
		mDataStartTime =  getPrevWeekData("yyyy-MM-dd");
		mDataEndTime = getNextDayData("yyyy-MM-dd");
	}

	private void initView() {
		tvToday    = (TextView) mContentView.findViewById(R.id.text_today);
		tvWeek     = (TextView) mContentView.findViewById(R.id.text_week);
		tvMonth    = (TextView) mContentView.findViewById(R.id.text_month);
		btnStart   = (Button) mContentView.findViewById(R.id.btn_start);
		btnEnd     = (Button) mContentView.findViewById(R.id.btn_end);
		btnCancle  = (Button) mContentView.findViewById(R.id.btn_canle);
		btnOk      = (Button) mContentView.findViewById(R.id.btn_ok);
	
		tvToday.setOnClickListener(this);
		tvWeek.setOnClickListener(this);
		tvMonth.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnEnd.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		tvWeek.setBackgroundResource(R.color.colorPrimary);
		tvWeek.setTextColor(getResources().getColor(R.color.white));
		tvToday.setTextColor(getResources().getColor(R.color.grey));
		tvToday.setBackgroundResource(R.color.white);
		tvMonth.setTextColor(getResources().getColor(R.color.grey));
		tvMonth.setBackgroundResource(R.color.white);
		
		calendar = (CalendarView) mContentView.findViewById(R.id.calendar);
		calendar.setSelectMore(false); //单选
		// Only downDate, the tapped day, is used from the callback; it is formatted as yyyy-MM-dd.
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			public void OnItemClick(Date selectedStartDate,
                    Date selectedEndDate, Date downDate) {
				 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				 String datetime = df.format(downDate);
				 
				 // A tap while a preset is active clears the preset highlight and switches to
				 // start-picking, so the first tapped day becomes the start date.
				 if(!isEndTime && !isStartTime){
						
						tvMonth.setBackgroundResource(R.color.white);
						tvMonth.setTextColor(getResources().getColor(R.color.gray));
						tvWeek.setBackgroundResource(R.color.white);
						tvWeek.setTextColor(getResources().getColor(R.color.gray));
						tvToday.setBackgroundResource(R.color.white);
						tvToday.setTextColor(getResources().getColor(R.color.gray));
						isStartTime = true;
						isEndTime = false;
					}
				
				  // End-picking is checked first. After the block above, at least one flag is
				  // true, so every tap lands in one of the two fields.
				  if(isEndTime){
					  mDataEndTime = datetime;
					  btnEnd.setText(datetime);
				  }else if(isStartTime){
					  mDataStartTime = datetime;
					  btnStart.setText(datetime);
				  }
			
				
			}

	         
		});
		// Shows the calendar's initial month in the header; the iv_pre and iv_next handlers keep
		// the header in step as the calendar pages.
		setDate(calendar.getYearAndmonth());
		
		mContentView.findViewById(R.id.iv_pre).setOnClickListener(this);
		mContentView.findViewById(R.id.iv_next).setOnClickListener(this);
	}

	
	private void setDate(String stime){
		// Replaces every dash with 年 and appends 月, so a year-month value shaped like YYYY-M reads
		// YYYY年M月.
		String s = stime.replace("-", "年") + "月";
		
		((TextView)mContentView.findViewById(R.id.tv_date)).setText(s);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
	
		// Each preset clears both picking flags so that setResult falls back to mTextIndex. It
		// then highlights its own label and resets the shared range; the today preset stores an
		// empty end.
		case R.id.text_today:
			   mTextIndex = 0;
			   isEndTime = false;
			   isStartTime = false;
			   
			   tvToday.setBackgroundResource(R.color.colorPrimary);
			   tvToday.setTextColor(getResources().getColor(R.color.white));
			   tvWeek.setBackgroundResource(R.color.white);
			   tvWeek.setTextColor(getResources().getColor(R.color.grey));
			   tvMonth.setBackgroundResource(R.color.white);
			   tvMonth.setTextColor(getResources().getColor(R.color.grey));
			   mDataStartTime = getCurTime("yyyy-MM-dd");
			   mDataEndTime = "";
			   break;
		case R.id.text_week:
			     mTextIndex = 1;
			     isEndTime = false;
				 isStartTime = false;
			   
			     tvWeek.setBackgroundResource(R.color.colorPrimary);
			     tvWeek.setTextColor(getResources().getColor(R.color.white));
			     tvToday.setTextColor(getResources().getColor(R.color.grey));
			     tvToday.setBackgroundResource(R.color.white);
			     tvMonth.setTextColor(getResources().getColor(R.color.grey));
			     tvMonth.setBackgroundResource(R.color.white);
			     mDataStartTime =  getPrevWeekData("yyyy-MM-dd");
			     mDataEndTime = getNextDayData("yyyy-MM-dd");
			     break;
		case R.id.text_month:
				mTextIndex = 2;
				isEndTime = false;
			    isStartTime = false;
			    
			    tvMonth.setBackgroundResource(R.color.colorPrimary);
			    tvMonth.setTextColor(getResources().getColor(R.color.white));
			    tvWeek.setBackgroundResource(R.color.white);
			    tvWeek.setTextColor(getResources().getColor(R.color.gray));
			    tvToday.setBackgroundResource(R.color.white);
			    tvToday.setTextColor(getResources().getColor(R.color.gray));
			    mDataStartTime =  getPrevMonthData("yyyy-MM-dd");
			    mDataEndTime = getNextDayData("yyyy-MM-dd");
				break;
		// The start and end buttons only choose which field the next calendar tap fills, and they
		// clear the preset highlight; the shared fields change on the tap itself.
		case R.id.btn_start:
				isEndTime = false;
				isStartTime = true;
				
				tvMonth.setBackgroundResource(R.color.white);
				tvMonth.setTextColor(getResources().getColor(R.color.gray));
				tvWeek.setBackgroundResource(R.color.white);
				tvWeek.setTextColor(getResources().getColor(R.color.gray));
				tvToday.setBackgroundResource(R.color.white);
				tvToday.setTextColor(getResources().getColor(R.color.gray));
				
				break;
		case R.id.btn_end:
				isEndTime = true;
				isStartTime = false;
				
				tvMonth.setBackgroundResource(R.color.white);
				tvMonth.setTextColor(getResources().getColor(R.color.gray));
				tvWeek.setBackgroundResource(R.color.white);
				tvWeek.setTextColor(getResources().getColor(R.color.gray));
				tvToday.setBackgroundResource(R.color.white);
				tvToday.setTextColor(getResources().getColor(R.color.gray));
				
				break;
				
		// clickLeftMonth and clickRightMonth page the calendar and return the newly shown
		// year-month string for the header.
		case com.pritatra.massagechaircomm.R.id.iv_pre:
			String s = calendar.clickLeftMonth();
			setDate(s);
			break;
		case com.pritatra.massagechaircomm.R.id.iv_next:
			String sd = calendar.clickRightMonth();
			setDate(sd);
			
			break;
		// Finishes without calling setResult, so the caller gets no range from this screen.
		case R.id.btn_canle:
				getActivity().finish();
				break;
		case R.id.btn_ok:
				setResult();
				break;
		}
		
	}
	
	private void setResult(){
		
		// Preset mode recomputes the range from the clock instead of reading the static fields, so
		// the values match the preset at the moment of confirming.
		if(!isEndTime && !isStartTime){
			if(mTextIndex == 0){
				String startTime = getCurTime("yyyy-MM-dd");
				String endTime = "";
				Intent intent = new Intent();
				intent.putExtra("start_time", startTime);
				intent.putExtra("end_time", endTime);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				return;
			}else if(mTextIndex == 1){
				String endTime = getNextDayData("yyyy-MM-dd");
				String startTime =  getPrevWeekData("yyyy-MM-dd");
				Intent intent = new Intent();
				intent.putExtra("start_time", startTime);
				intent.putExtra("end_time", endTime);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				return;
			}else if(mTextIndex == 2){
				String endTime = getNextDayData("yyyy-MM-dd");
				String startTime =  getPrevMonthData("yyyy-MM-dd");
				Intent intent = new Intent();
				intent.putExtra("start_time", startTime);
				intent.putExtra("end_time", endTime);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				return;
			}
		}else{
			// Picking mode reads the dates back from the button labels, which the calendar
			// callback writes.
			String startTime = btnStart.getText().toString();
			String endTime = btnEnd.getText().toString();
			
			// Goes on only when both labels contain a dash, as calendar-written dates do;
			// otherwise a toast says start and end cannot be empty.
			if(startTime.indexOf("-") >= 0 && endTime.indexOf("-") >= 0){
				// Zero-padded yyyy-MM-dd strings sort in calendar order, so a plain string
				// comparison catches an end that falls before the start.
				if(startTime.compareTo(endTime) > 0){
					Toast.makeText(getActivity(), "结束时间必须晚于开始时间！", Toast.LENGTH_SHORT).show();			
					return;
				}
				
				// A single-day range is sent like the today preset, with an empty end.
				if(startTime.compareTo(endTime) == 0){
					endTime = "";
				}
				
				Intent intent = new Intent();
				intent.putExtra("start_time", startTime);
				intent.putExtra("end_time", endTime);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				return;
			}else{
				Toast.makeText(getActivity(), "开始结束时间不能为空！", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	

	private String getPrevWeekData(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar curr = Calendar.getInstance();
		// Calendar is lenient by default, so a day below 1 rolls back into the previous month: on
		// the 3rd, 3 - 6 = -3 resolves to the date six days earlier in the prior month.
		curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 6);
       	Date date = curr.getTime();
		
		return formatter.format(date);
	}
	private String getPrevMonthData(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar curr = Calendar.getInstance();
		// Uses the same rollover, going back 29 days, so the month preset covers 30 days up to
		// today, with the end set to tomorrow.
		curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 29);
       	Date date = curr.getTime();
		
		return formatter.format(date);
	}
	private String getCurTime(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		
		return formatter.format(curDate);
	}
	
	/**
	 * Calendar.add carries across month and year ends. The result is the end of the week and month
	 * presets.
	 */
	private String getNextDayData(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar curr = Calendar.getInstance();
		curr.add(Calendar.DATE, 1);
		
		return formatter.format(curr.getTime());
	}


}
