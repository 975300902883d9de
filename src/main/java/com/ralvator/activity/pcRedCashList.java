/*
 * Same page as index; the instance initializer sets the inherited type field to sy_red_cash.
 */
package com.ralvator.activity;

/*
 * 现金红包列表：与首页相同的页面，只列出现金红包
 */
public class pcRedCashList extends index {
	{
		type = "sy_red_cash";
	}
}
