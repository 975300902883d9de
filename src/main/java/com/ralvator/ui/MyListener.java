/*
 * Answers pull-to-refresh and load-more requests by waiting 2000 ms on a Handler and then calling
 * refreshFinish or loadmoreFinish with 0 on the same layout, without fetching any data.
 */
package com.ralvator.ui;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener{
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(0);
			};
		};
		handler.sendEmptyMessageDelayed(0, 2000);
		
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				System.out.println("异步加载数据中。。。。。。。");
				// 千万别忘了告诉控件加载完毕了哟！
				pullToRefreshLayout.loadmoreFinish(0);
			};
		};
		handler.sendEmptyMessageDelayed(0, 2000);
		
	}
	
}
