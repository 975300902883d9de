/*
 * Wraps a view in a Dialog with no title and a transparent, full-screen window, so the view's own
 * layout decides what shows.
 */
package com.ralvator.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 结果弹出框：以传入的view为内容、无标题、透明背景的对话框。只创建不显示，由调用者show()/dismiss()。
 */
public class ResultDialog {

	public static Dialog creatAlertDialog(Context context, View view) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// The transparent background removes the default dialog frame, so only the view's own
		// drawing is seen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 调用者给view设了MATCH_PARENT，窗口也铺满
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}
}
