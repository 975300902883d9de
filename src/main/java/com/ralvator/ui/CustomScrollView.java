/*
 * Keeps the outer ScrollView in parentScrollView from taking over touches while a gesture runs on
 * this one.
 */
package com.ralvator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌套在外层ScrollView里的ScrollView：手指在它上面时外层不拦截触摸，由它自己滚动。
 */
public class CustomScrollView extends ScrollView {

	// 外层的ScrollView，由使用者设置
	public ScrollView parentScrollView;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			int action = ev.getActionMasked();
			// True for every event until the finger lifts or the gesture is cancelled, then false,
			// so the outer view may intercept the next gesture.
			parentScrollView.requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
