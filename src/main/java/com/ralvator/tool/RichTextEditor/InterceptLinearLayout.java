/*
 * A LinearLayout subclass with only the two framework constructors, so it can be inflated from XML
 * and adds no behaviour of its own.
 */
package com.ralvator.tool.RichTextEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * redMsg、pushAdd 页面中间包住富文本框的LinearLayout（line_intercept）
 */
public class InterceptLinearLayout extends LinearLayout {

	public InterceptLinearLayout(Context context) {
		super(context);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
