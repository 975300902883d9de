/*
 * Activity whose BaseActivity hooks for view lookup and setup are empty.
 */
package com.ralvator.ui;

public class GetredActivity extends BaseActivity {

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }
}
