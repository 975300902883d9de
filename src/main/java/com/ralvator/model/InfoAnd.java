package com.ralvator.model;

/*
 * 公告：字段同帮助信息
 */
public class InfoAnd extends Info {
}
