/*
 * Navigation strip of five buttons from the redtypenav layout, each opening one list activity.
 * Buttons are looked up in onCreateView and wired in onActivityCreated. onClick picks the target
 * class by view id, starts it with a right slide-in animation, and finishes the hosting activity
 * unless that host is the index screen.
 */
package com.ralvator.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvator.R;
import com.ralvator.activity.pcRedCashList;
import com.ralvator.activity.pcRedEntityList;
import com.ralvator.activity.pcRedMsgList;
import com.ralvator.activity.pcRedQuestionList;
import com.ralvator.activity.pcRedScoreList;

@SuppressLint("NewApi")
public class RedTypefrag extends Fragment implements View.OnClickListener{
	private Button rb_cash, rb_entity, rb_score, rb_question, rb_msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.redtypenav, container,
				false);
		
		rb_cash = (Button) view.findViewById(R.id.rb_cash);
		rb_entity = (Button) view.findViewById(R.id.rb_entity);
		rb_score = (Button) view.findViewById(R.id.rb_score);
		rb_question = (Button) view.findViewById(R.id.rb_question);
		rb_msg = (Button) view.findViewById(R.id.rb_msg);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rb_cash.setOnClickListener(this);
		rb_entity.setOnClickListener(this);
		rb_score.setOnClickListener(this);
		rb_question.setOnClickListener(this);
		rb_msg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.rb_cash:
			it = new Intent(getActivity(), pcRedCashList.class);
			break;
		case R.id.rb_entity:
			it = new Intent(getActivity(), pcRedEntityList.class);
			break;
		case R.id.rb_score:
			it = new Intent(getActivity(), pcRedScoreList.class);
			break;
		case R.id.rb_question:
			it = new Intent(getActivity(), pcRedQuestionList.class);
			break;
		case R.id.rb_msg:
			it = new Intent(getActivity(), pcRedMsgList.class);
			break;
		default:
			break;
		}
		startActivity(it);
		// Called right after startActivity so the slide applies to this launch; the
		// base_slide_remain exit keeps the current screen still underneath.
		getActivity().overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
		
		// getLocalClassName gives the class name relative to the app package, so this matches the
		// activity.index screen; that screen stays on the back stack, while any other host is
		// closed and replaced by the list.
		if (!getActivity().getLocalClassName().equals(
				"activity.index")) {
			getActivity().finish();
		}		
		System.out.println("页面============" + getActivity().getLocalClassName());
	}

}
