/*
 * Lets the user pick a date range and returns it to the caller as "start_time" and "end_time"
 * extras in yyyy-MM-dd form. Two modes share the screen: preset spans chosen by mTextIndex (today,
 * the last week, the last month, with week highlighted at start), and a custom range where the
 * start and end buttons decide which one a calendar tap fills. isStartTime and isEndTime mark
 * custom mode. Clicking a preset clears both flags, while pressing start or end, or tapping the
 * calendar while neither flag is set, removes the preset highlight. OK builds the result from the
 * button texts when either flag is set and otherwise from mTextIndex.
 */
package com.pritatra.massagechaircomm.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.massagechaircomm.R;
import com.pritatra.massagechaircomm.ui.BaseActivity;
import com.pritatra.massagechaircomm.view.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataSelecteActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvToday, tvWeek, tvMonth;
    private Button btnStart, btnEnd, btnCancle, btnOk;
    private CalendarView calendar;
    /**
     * At most one of these is true at a time; both false means preset mode, in which setResult
     * ignores the button texts.
     */
    private boolean isStartTime, isEndTime;
    /**
     * 0 selects today. The value is read only when both custom flags are false.
     */
    private int mTextIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_selecte);

        initData();
        initView();
    }

    //mTextIndex==1 为本周，//mTextIndex==2 为本月
    private void initData() {
        // The screen opens in preset week mode, which matches the highlight that initView applies.
        isStartTime = false;
        isEndTime = false;
        mTextIndex = 1;
    }

    private void initView() {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
        View mHome = toolbar.findViewById(R.id.Toolbar_home);
        mHome.setOnClickListener(this);

        tvToday = (TextView) findViewById(R.id.text_today);
        tvWeek = (TextView) findViewById(R.id.text_week);
        tvMonth = (TextView) findViewById(R.id.text_month);
        btnStart = (Button) findViewById(R.id.btn_start);
        btnEnd = (Button) findViewById(R.id.btn_end);
        btnCancle = (Button) findViewById(R.id.btn_canle);
        btnOk = (Button) findViewById(R.id.btn_ok);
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

        calendar = (CalendarView) findViewById(R.id.calendar);
        // Only one date is selected at a time; the listener uses only downDate and ignores the
        // start and end arguments.
        calendar.setSelectMore(false);

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String datetime = df.format(downDate);
                // The first calendar tap made in preset mode switches to custom start mode, so
                // that date goes into the start button. Later taps fill whichever button was last
                // chosen.
                if (!isEndTime && !isStartTime) {
                    tvMonth.setBackgroundResource(R.color.white);
                    tvMonth.setTextColor(getResources().getColor(R.color.gray));
                    tvWeek.setBackgroundResource(R.color.white);
                    tvWeek.setTextColor(getResources().getColor(R.color.gray));
                    tvToday.setBackgroundResource(R.color.white);
                    tvToday.setTextColor(getResources().getColor(R.color.gray));
                    isStartTime = true;
                    isEndTime = false;
                }
                if (isEndTime) {
                    btnEnd.setText(datetime);
                } else if (isStartTime) {
                    btnStart.setText(datetime);
                }
            }

        });
        // The header is set here to the month the calendar opens on; the previous and next arrows
        // update it later.
        setDate(calendar.getYearAndmonth());
        findViewById(R.id.iv_pre).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
    }

    /**
     * Each "-" becomes 年 and 月 is appended, so "YYYY-MM" becomes "YYYY年MM月".
     */
    private void setDate(String stime) {
        String s = stime.replace("-", "年") + "月";
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setText(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Finishing without calling setResult returns RESULT_CANCELED to the caller; the
            // cancel button below does the same.
            case R.id.Toolbar_home:
                finish();
                break;
            // The preset cases clear both flags, so OK uses mTextIndex even if the start and end
            // buttons still show dates picked earlier.
            case R.id.text_today:
                mTextIndex  = 0;
                isEndTime = false;
                isStartTime = false;
                tvToday.setBackgroundResource(R.color.colorPrimary);
                tvToday.setTextColor(getResources().getColor(R.color.white));
                tvWeek.setBackgroundResource(R.color.white);
                tvWeek.setTextColor(getResources().getColor(R.color.grey));
                tvMonth.setBackgroundResource(R.color.white);
                tvMonth.setTextColor(getResources().getColor(R.color.grey));
                break;
            case R.id.text_week:
                mTextIndex  = 1;
                isEndTime = false;
                isStartTime = false;
                tvWeek.setBackgroundResource(R.color.colorPrimary);
                tvWeek.setTextColor(getResources().getColor(R.color.white));
                tvToday.setTextColor(getResources().getColor(R.color.grey));
                tvToday.setBackgroundResource(R.color.white);
                tvMonth.setTextColor(getResources().getColor(R.color.grey));
                tvMonth.setBackgroundResource(R.color.white);
                break;
            case R.id.text_month:
                mTextIndex  = 2;
                isEndTime = false;
                isStartTime = false;
                tvMonth.setBackgroundResource(R.color.colorPrimary);
                tvMonth.setTextColor(getResources().getColor(R.color.white));
                tvWeek.setBackgroundResource(R.color.white);
                tvWeek.setTextColor(getResources().getColor(R.color.gray));
                tvToday.setBackgroundResource(R.color.white);
                tvToday.setTextColor(getResources().getColor(R.color.gray));
                break;
            // The start and end cases only choose which button the next calendar tap fills; the
            // button text does not change until a date is tapped.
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
            case R.id.iv_pre:
                // clickLeftMonth moves the calendar to another month and returns the string that
                // setDate turns into the header.
                String s = calendar.clickLeftMonth();
                setDate(s);
                break;
            case R.id.iv_next:
                String sd = calendar.clickRightMonth();
                setDate(sd);
                break;
            case R.id.btn_canle:
                finish();
                break;
            case R.id.btn_ok:
                setResult();
                break;
        }
    }

    /**
     * In custom mode both button texts must contain "-", which any date written by a calendar tap
     * does. Comparing the strings works because zero-padded yyyy-MM-dd sorts in date order. When
     * both dates are equal, end_time is sent empty, the same form the today preset uses.
     */
    private void setResult() {
        if (isEndTime || isStartTime) {
            String startTime = btnStart.getText().toString();
            String endTime = btnEnd.getText().toString();
            if (startTime.indexOf("-") >= 0 && endTime.indexOf("-") >= 0) {
                if (startTime.compareTo(endTime) > 0){
                    Toast.makeText(DataSelecteActivity.this, "结束时间必须晚于开始时间！", Toast.LENGTH_SHORT).show();
                }else {
                    if (startTime.compareTo(endTime) == 0) {
                        endTime = "";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("start_time", startTime);
                    intent.putExtra("end_time", endTime);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                Toast.makeText(DataSelecteActivity.this, "开始结束时间不能为空！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Today sends the current date with an empty end. Week and month send a start six or
            // twenty-nine days back and an end of tomorrow, so today falls inside a 7-day or
            // 30-day span.
            if (mTextIndex == 0) {
                String startTime = getCurTime("yyyy-MM-dd");
                String endTime = "";
                Intent intent = new Intent();
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                setResult(RESULT_OK, intent);
                finish();
            } else if (mTextIndex == 1) {
                String endTime = getNextDayData("yyyy-MM-dd");
                String startTime = getPrevWeekData("yyyy-MM-dd");
                Intent intent = new Intent();
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                setResult(RESULT_OK, intent);
                finish();
            } else if (mTextIndex == 2) {
                String endTime = getNextDayData("yyyy-MM-dd");
                String startTime = getPrevMonthData("yyyy-MM-dd");
                Intent intent = new Intent();
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    /**
     * A DAY_OF_MONTH below 1 relies on the lenient default Calendar to roll back into the previous
     * month. On day 3, 3 − 6 = −3, which resolves to four days before the 1st, exactly six days
     * before today.
     */
    private String getPrevWeekData(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar curr = Calendar.getInstance();
        curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 6);
        Date date = curr.getTime();
        return formatter.format(date);
    }

    /**
     * This is the same lenient roll-back used by getPrevWeekData, going back 29 days so that the
     * span including today covers 30 days.
     */
    private String getPrevMonthData(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar curr = Calendar.getInstance();
        curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 29);
        Date date = curr.getTime();
        return formatter.format(date);
    }

    private String getNextDayData(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar curr = Calendar.getInstance();
        // Adding to DATE carries over month and year ends, so on the last day of a month the
        // result is the 1st of the next.
        curr.add(Calendar.DATE, 1);
        return formatter.format(curr.getTime());
    }

    private String getCurTime(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // The date is formatted in the device's default time zone, the same one the Calendar-based
        // helpers use.
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }
}
