package com.ralvator.ui;

import android.app.Activity;

/**
 * 页面基类：子类实现查找控件和初始化界面两个方法。
 */
public abstract class BaseActivity extends Activity {

	// 查找控件id
	protected abstract void findViewById();

	// 初始化用户界面
	protected abstract void initView();
}
