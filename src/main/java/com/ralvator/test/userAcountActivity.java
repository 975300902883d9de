/*
 * Shows the user_acount layout, and infoGo, used as a view click handler, starts another instance
 * of this same activity.
 */
package com.ralvator.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvator.R;

public class userAcountActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_acount);
	}
	public void infoGo(View v) {
		Intent i=new Intent(this,userAcountActivity.class);
		startActivity(i);	
	}
}
