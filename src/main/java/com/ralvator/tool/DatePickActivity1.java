package com.ralvator.tool;

/*
 * 选择日期（广告的开始、结束日期），与 DatePickActivity 相同：返回 "date"（yyyy-MM-dd）
 */
public class DatePickActivity1 extends DatePickActivity {
}
