/*
 * Sees every touch before the screen's views do and closes the activity on a long, mostly
 * horizontal swipe to the right, so subclasses get swipe-back without any code of their own.
 */
package com.ralvator.tool;

import android.app.Activity;
import android.view.MotionEvent;

import com.ralvator.R;

/**
 * 右滑返回：手指向右滑过屏幕宽度的三分之一（以横向为主）时关闭页面，从右侧滑出。
 */
public class SwipeBackActivity extends Activity {

	private float downX, downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// The swipe must be longer than a third of the screen width and more than twice its
			// vertical travel; e.g. on 1080 pixels, 400 right with 150 down closes.
			if (dx > getResources().getDisplayMetrics().widthPixels / 3
					&& dx > 2 * Math.abs(ev.getY() - downY)) {
				// 取消子控件的这次触摸，免得手指抬起处的按钮被点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				// Enter animation 0 keeps the screen underneath still while this one slides out.
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
