package com.ralvator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvator.view.Pullable;

/**
 * 下拉刷新、上拉加载：内容是实现了Pullable的子控件，它允许时跟手拉动；松手时拉过触发距离就回调
 * OnRefreshListener并停在触发距离，直到refreshFinish()/loadmoreFinish()收回。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private final float triggerDistance;
	private float lastY;
	// 内容的偏移：正为下拉，负为上拉
	private float offset;
	private boolean pulling, loading;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		triggerDistance = 60 * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = content();
		if (content == null || loading) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) content;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (offset > 0 || (offset == 0 && dy > 0 && pullable.canPullDown())) {
				offset = Math.max(0, offset + dy);
			} else if (offset < 0 || (offset == 0 && dy < 0 && pullable.canPullUp())) {
				offset = Math.min(0, offset + dy);
			}
			if (offset != 0) {
				if (!pulling) {
					// 开始拉动：取消子控件的这次触摸
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				content.setTranslationY(offset);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (offset >= triggerDistance && mListener != null) {
					loading = true;
					offset = triggerDistance;
					mListener.onRefresh(this);
				} else if (offset <= -triggerDistance && mListener != null) {
					loading = true;
					offset = -triggerDistance;
					mListener.onLoadMore(this);
				} else {
					offset = 0;
				}
				content.setTranslationY(offset);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 刷新结束，收回内容。refreshResult：0成功，其他失败（本控件无提示头，不区分）。
	 */
	public void refreshFinish(int refreshResult) {
		finish();
	}

	/**
	 * 加载结束，收回内容。refreshResult：0成功，其他失败。
	 */
	public void loadmoreFinish(int refreshResult) {
		finish();
	}

	private void finish() {
		loading = false;
		offset = 0;
		View content = content();
		if (content != null) {
			content.setTranslationY(0);
		}
	}
}
