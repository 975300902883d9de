package com.ralvator.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页最外层的ScrollView（index 的 sv_index）：内容滚动到底部时通知监听者
 */
public class BottomScrollView extends ScrollView {

	/** 滚动到底部的监听 */
	public interface OnScrollToBottomListener {
		void onScrollBottom();
	}

	private OnScrollToBottomListener onScrollToBottom;

	public BottomScrollView(Context context) {
		super(context);
	}

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
		onScrollToBottom = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 可见部分的底边到达内容的底边
		if (onScrollToBottom != null && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
			// This fires on every scroll event that ends at the bottom, not only once, so
			// listeners may be called repeatedly. For example, a 500-pixel view over a 1500-pixel
			// child triggers it once t reaches 1000.
			onScrollToBottom.onScrollBottom();
		}
	}
}
