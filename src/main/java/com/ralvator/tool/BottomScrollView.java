package com.ralvator.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页最外层的ScrollView（index 的 sv_index）
 */
public class BottomScrollView extends ScrollView {

	public BottomScrollView(Context context) {
		super(context);
	}

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
