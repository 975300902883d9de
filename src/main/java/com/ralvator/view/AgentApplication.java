package com.ralvator.view;

/*
 * HomeActivity 持有的一个字段类型，目前没有任何调用
 */
public class AgentApplication {
}
