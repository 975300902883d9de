/*
 * Top toolbar with three buttons from the tool_top layout. The toggle slides out the menu held by
 * HomeActivity, and the sign-up and earn-score buttons each open their activity with a right
 * slide-in animation. Buttons are found in onCreateView and given listeners in onActivityCreated.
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
import com.ralvator.activity.earnScore;
import com.ralvator.activity.pcRedSignOpen;
import com.ralvator.ui.HomeActivity;


@SuppressLint("NewApi")
public class TopFragment extends Fragment implements View.OnClickListener {
	
	private Button signup,togglebtn,earnscorebtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tool_top, container, false);
		signup=(Button) view.findViewById(R.id.signup);
		togglebtn=(Button) view.findViewById(R.id.togglemenubtn);
		earnscorebtn=(Button) view.findViewById(R.id.earnscorebtn);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		signup.setOnClickListener(this);
		earnscorebtn.setOnClickListener(this);
		togglebtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.togglemenubtn:
			// Goes through the static HomeActivity.instance, so this works only once a
			// HomeActivity has set it and its xcSlideMenu; the fragment's own host is not
			// consulted.
			HomeActivity.instance.xcSlideMenu.slideOutMenu();
			break;
		case R.id.signup:
			Intent it = new Intent(getActivity(),pcRedSignOpen.class);
			startActivity(it);
			// Applied after startActivity so the new screen slides in while this one stays put.
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
			break;
		case R.id.earnscorebtn:
			Intent earnit= new Intent(getActivity(),earnScore.class);
			startActivity(earnit);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
			break;

		default:
			break;
		}
		
	}

}
