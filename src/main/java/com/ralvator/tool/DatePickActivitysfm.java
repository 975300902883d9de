package com.ralvator.tool;

/*
 * 选择日期和时分（红包的开抢时间）：返回 "date"（yyyy-MM-dd HH:mm）
 */
public class DatePickActivitysfm extends DatePickActivity {

	{
		// Contains HH, so the base onCreate also shows the time picker.
		format = "yyyy-MM-dd HH:mm";
	}
}
