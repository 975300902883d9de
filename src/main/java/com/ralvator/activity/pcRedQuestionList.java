/*
 * Same page as index; the instance initializer sets the inherited type field to sy_red_question.
 */
package com.ralvator.activity;

/*
 * 问答红包列表：与首页相同的页面，只列出问答红包
 */
public class pcRedQuestionList extends index {
	{
		type = "sy_red_question";
	}
}
