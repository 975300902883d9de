/*
 * Routes four buttons to the profile, real-name, email-binding and HomeActivity tab_postred
 * screens. Any user who is not logged in is sent to userLogin instead.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

public class earnScore extends SwipeBackActivity implements View.OnClickListener {

	private Button btn_wszl, btn_real, btn_bindmail, btn_senred;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earnscore);
		btn_wszl = (Button) findViewById(R.id.btn_wszl);
		btn_wszl.setOnClickListener(this);

		btn_real = (Button) findViewById(R.id.btn_real);
		btn_real.setOnClickListener(this);

		btn_bindmail = (Button) findViewById(R.id.btn_bindmail);
		btn_bindmail.setOnClickListener(this);

		btn_senred = (Button) findViewById(R.id.btn_senred);
		btn_senred.setOnClickListener(this);
	}

	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.btn_wszl:
			// Login is checked at click time, so signing in elsewhere takes effect without
			// recreating this screen.
			if (AppContext.getLoginUser() == null) {
				intent = new Intent(earnScore.this, userLogin.class);
			} else {
				intent = new Intent(earnScore.this, userInfo.class);
			}
			break;

		case R.id.btn_real:
			if (AppContext.getLoginUser() == null) {
				intent = new Intent(earnScore.this, userLogin.class);
			} else {
				intent = new Intent(earnScore.this, userReal.class);
			}
			break;

		case R.id.btn_bindmail:
			if (AppContext.getLoginUser() == null) {
				intent = new Intent(earnScore.this, userLogin.class);
			} else {
				intent = new Intent(earnScore.this, bindEmail.class);
			}
			break;

		case R.id.btn_senred:
			if (AppContext.getLoginUser() == null) {
				intent = new Intent(earnScore.this, userLogin.class);
			} else {
				intent = new Intent(earnScore.this, HomeActivity.class);
				intent.putExtra("tabmark", "tab_postred");
			}
			break;
		}
		// Sets a slide-in for the incoming screen while this one stays in place, and the same
		// animation pair is used for every button.
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
		startActivity(intent);
	}
}
