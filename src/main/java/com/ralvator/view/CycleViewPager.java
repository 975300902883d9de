/*
 * A banner fragment. setData fills a ViewFlipper with the image views and a row of dots, one per
 * shown image, and wires each image's click to the listener together with its ADInfo. With wheel
 * mode on, the wheel runnable posted on handler advances the flipper every time milliseconds and
 * turns the dot of the shown image red. setWheel and setTime repost the runnable and onDestroyView
 * removes it. Because handler and the views are created in onCreateView, these calls must come
 * after it.
 */
package com.ralvator.view;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.ralvator.R;
import com.ralvator.model.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图Fragment：图片依次切换（ViewFlipper），底部圆点指示当前图片，点击图片回调监听
 */
public class CycleViewPager extends Fragment {

    private ViewFlipper flipper;
    private LinearLayout indicatorLayout;
    /**
     * Holds one dot per flipper child in the same order, so a flipper index is also a dot index.
     */
    private List<View> dots = new ArrayList<View>();
    /**
     * Must be set before setData, which reads it to skip the duplicate end views.
     */
    private boolean isCycle = false;// 是否循环
    private boolean isWheel = false;// 是否自动轮播
    /**
     * setTime replaces this gap and restarts the timer.
     */
    private int time = 5000;// 轮播间隔，毫秒
    private CycleViewPagerHandler handler;

    /**
     * 点击图片的回调；position 是图片在 setData 的 views 里的下标
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        flipper = (ViewFlipper) view.findViewById(R.id.cycle_flipper);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        handler = new CycleViewPagerHandler(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(wheel);
        super.onDestroyView();
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * 循环时 views 为 [最后一张, 第1张 .. 第n张, 第一张]：首尾两张副本不显示（ViewFlipper 本身首尾相接），
     * 第 position 张对应 list 的第 position-1 条；不循环时 views 与 list 一一对应。
     */
    public void setData(List<ImageView> views, List<ADInfo> list, final ImageCycleViewListener listener) {
        flipper.removeAllViews();
        indicatorLayout.removeAllViews();
        dots.clear();
        // E.g. with cycling, 5 views for 3 ads shows views 1 to 3, matching ads 0 to 2.
        int first = isCycle ? 1 : 0;
        int last = isCycle ? views.size() - 2 : views.size() - 1;
        // 8 dp in pixels, used for the dot size and, halved, for the margin on each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = first; i <= last; i++) {
            final ADInfo info = list.get(i - first);
            // position is the index in views, not in list, so with cycling it is one more than the
            // ad's index.
            final int position = i;
            ImageView view = views.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(info, position, v);
                }
            });
            // The flipper and dots were cleared above, so calling setData again replaces the
            // banner instead of adding to it.
            flipper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            indicatorLayout.addView(dot, lp);
            dots.add(dot);
        }
        // 只有一张图时不显示圆点
        indicatorLayout.setVisibility(dots.size() > 1 ? View.VISIBLE : View.GONE);
        // Dot 0 is highlighted because the refilled flipper shows its first child.
        showDot(0);
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        restartWheel();
    }

    public void setTime(int time) {
        this.time = time;
        restartWheel();
    }

    /** 圆点组居中（默认在右下角） */
    public void setIndicatorCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    private void restartWheel() {
        // Removing first keeps at most one wheel callback pending, so repeated setWheel or setTime
        // calls do not speed up the rotation.
        handler.removeCallbacks(wheel);
        if (isWheel) {
            handler.postDelayed(wheel, time);
        }
    }

    private final Runnable wheel = new Runnable() {
        @Override
        public void run() {
            // With one image or none the timer keeps running, but nothing changes.
            if (flipper.getChildCount() > 1) {
                flipper.showNext();
                // showNext wraps from the last child to the first, and the dot follows
                // getDisplayedChild.
                showDot(flipper.getDisplayedChild());
            }
            // Reposting itself keeps the rotation going until restartWheel or onDestroyView
            // removes it.
            handler.postDelayed(this, time);
        }
    };

    private void showDot(int index) {
        for (int i = 0; i < dots.size(); i++) {
            // A new oval is built for every dot on every call: red for the shown index, white for
            // the rest.
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(getResources().getColor(i == index ? R.color.red : R.color.white));
            dots.get(i).setBackground(bg);
        }
    }
}
