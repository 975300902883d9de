/*
 * A RelativeLayout that hands itself to OnRefreshListener callbacks, so a listener shared by
 * several lists knows which instance to call refreshFinish or loadmoreFinish on.
 */
package com.ralvator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 下拉刷新、上拉加载的容器：OnRefreshListener（如 MyListener）刷新或加载完毕时调用
 * refreshFinish()/loadmoreFinish()。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 刷新结束。refreshResult：0成功，其他失败。
	 */
	public void refreshFinish(int refreshResult) {
	}

	/**
	 * 加载结束。refreshResult：0成功，其他失败。
	 */
	public void loadmoreFinish(int refreshResult) {
	}
}
