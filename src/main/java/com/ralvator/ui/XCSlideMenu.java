/*
 * A horizontal scroll view that holds a menu to the left of full-width content and shows one or
 * the other by scrolling, driven only by slideOutMenu and slideInMenu. onMeasure sizes both panes
 * on every pass, and onLayout keeps the menu hidden while isSlideOut is false. The overdelay view
 * is visible only while the menu is out. The constructor stores the newest instance in the static
 * xclinstance.
 */
package com.ralvator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.ralvator.R;

/**
 * 首页侧滑菜单。唯一子控件是横向LinearLayout：第一个子控件是菜单（屏宽的80%），第二个是内容（屏宽），
 * 内容里有遮罩overdelay。开始时菜单收起（滚动到菜单宽度）；只由slideOutMenu()/slideInMenu()开合，不跟手拖动。
 */
public class XCSlideMenu extends HorizontalScrollView {

	public static XCSlideMenu xclinstance;
	// 菜单是否已滑出
	public boolean isSlideOut;
	private int menuWidth;

	public XCSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		xclinstance = this;
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The menu is four fifths of the screen, e.g. 864 of 1080 pixels, which is also the scroll
		// offset that hides it.
		menuWidth = screenWidth * 4 / 5;
		// The widths are set before super.onMeasure so the row is measured with them.
		wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Every layout pass hides the menu again unless it is out, so a relayout cannot leave it
		// half shown.
		if (!isSlideOut) {
			scrollTo(menuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both touch methods return false, so the user cannot drag or fling the menu and touches
		// still reach the children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	// 滑出菜单，显示遮罩
	public void slideOutMenu() {
		smoothScrollTo(0, 0);
		findViewById(R.id.overdelay).setVisibility(View.VISIBLE);
		isSlideOut = true;
	}

	// 菜单已滑出时收起菜单，隐藏遮罩
	public void slideInMenu() {
		// The guard makes a call while the menu is already closed do nothing.
		if (isSlideOut) {
			smoothScrollTo(menuWidth, 0);
			findViewById(R.id.overdelay).setVisibility(View.GONE);
			isSlideOut = false;
		}
	}
}
