/*
 * Same page as index; the instance initializer sets the inherited type field to sy_red_entity.
 */
package com.ralvator.activity;

/*
 * 实体红包列表：与首页相同的页面，只列出实体红包
 */
public class pcRedEntityList extends index {
	{
		type = "sy_red_entity";
	}
}
