/*
 * Same page as index; the instance initializer sets the inherited type field to sy_red_score.
 */
package com.ralvator.activity;

/*
 * 积分红包列表：与首页相同的页面，只列出积分红包
 */
public class pcRedScoreList extends index {
	{
		type = "sy_red_score";
	}
}
