/*
 * Same page as index; the instance initializer sets the inherited type field to sy_red_msg.
 */
package com.ralvator.activity;

/*
 * 留言红包列表：与首页相同的页面，只列出留言红包
 */
public class pcRedMsgList extends index {
	{
		type = "sy_red_msg";
	}
}
