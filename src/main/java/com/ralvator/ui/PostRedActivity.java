/*
 * A BaseActivity subclass whose initView and findViewById hooks do nothing.
 */
package com.ralvator.ui;

public class PostRedActivity extends BaseActivity {
	
	@Override
	protected void initView() {
		
		
	}
	
	
	@Override
	protected void findViewById() {
		
		
	}
	
}
