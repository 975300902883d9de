/*
 * Builds a dialog from a layout supplied by the caller and sends its close and search button
 * clicks to one handler. initDialog must run before any click, because onClick dismisses the
 * dialog it stores. Close calls the negative listener, if one is set, and then dismisses. Search
 * only shows a toast.
 */
package com.ralvator.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvator.R;

/**
 * 自定义公共弹出框
 */
public class CommonDialog implements View.OnClickListener {
    private Dialog dialog;
    Context context;
    // 定义回调事件，用于dialog的点击事件
    DialogPositiveListener positiveListener;
    DialogNegativeListener negativeListener;

    public CommonDialog(Context context) {
        this.context = context;
    }


    /**
     * 初始化dialog样式
     */
    public Dialog initDialog(int layout) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog = ResultDialog.creatAlertDialog(context, view);
        //关闭按扭
        View bt = view.findViewById(R.id.bt_close);
        bt.setOnClickListener(this);


        //查找按钮
        View bt2 = view.findViewById(R.id.bt_search_submit);
        bt2.setOnClickListener(this);


        return dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                // The listener runs before dismiss, so it sees the dialog before it closes.
                if (negativeListener != null) {
                    negativeListener.onClick();
                }
                dialog.dismiss();
                break;
            case R.id.bt_search_submit:
                Toast.makeText(context, "开始查找....", Toast.LENGTH_SHORT).show();
                break;
        }

    }


    //对外公布接口
    public void setPositiveListener(DialogPositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(DialogNegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }


    public interface DialogPositiveListener {
        void onClick();
    }


    public interface DialogNegativeListener {
        void onClick();
    }

}
