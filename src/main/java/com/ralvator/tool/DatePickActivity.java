package com.ralvator.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvator.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * 选择日期：打开时显示 "date" 传来的旧日期，确定后以 RESULT_OK 返回 "date"（yyyy-MM-dd）
 */
public class DatePickActivity extends Activity implements OnClickListener {

	// 返回的格式，带 HH 时同时选择时间
	protected String format = "yyyy-MM-dd";
	private DatePicker dp_date;
	private TimePicker tp_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_pick);
		dp_date = (DatePicker) findViewById(R.id.dp_date);
		tp_time = (TimePicker) findViewById(R.id.tp_time);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		if (format.contains("HH")) {
			((TextView) findViewById(R.id.tv_title)).setText("选择时间");
			tp_time.setVisibility(View.VISIBLE);
		}

		// 旧日期为空或格式不对时从现在开始
		Calendar cal = Calendar.getInstance();
		String date = getIntent().getStringExtra("date");
		if (StringUtil.isNotNull(date)) {
			try {
				cal.setTime(new SimpleDateFormat(format).parse(date));
			} catch (ParseException e) {
				// After a parse failure, cal keeps the current time, so the pickers open at now.
				System.out.println("旧日期格式不对：" + date);
			}
		}
		dp_date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// The time picker is filled even when hidden, so onClick always has an hour and minute to
		// read.
		tp_time.setIs24HourView(true);
		tp_time.setHour(cal.get(Calendar.HOUR_OF_DAY));
		tp_time.setMinute(cal.get(Calendar.MINUTE));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			Calendar cal = Calendar.getInstance();
			// Seconds keep their current values, but both formats drop them from the returned
			// text.
			cal.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(), tp_time.getHour(), tp_time.getMinute());
			Intent intent = new Intent();
			intent.putExtra("date", new SimpleDateFormat(format).format(cal.getTime()));
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
