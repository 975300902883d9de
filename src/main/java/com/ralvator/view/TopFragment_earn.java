/*
 * Top toolbar variant from the tool_top_earn layout. The toggle button closes the host with a
 * slide-out instead of opening a menu, and the sign-up and earn-score buttons open their
 * activities. A text view shows the city part of the stored location. When the host is the
 * earnScore activity, its own earn-score button is hidden.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.activity.earnScore;
import com.ralvator.activity.pcRedSignOpen;
import com.ralvator.config.AppContext;
import com.ralvator.ui.XCSlideMenu;


@SuppressLint("NewApi")
public class TopFragment_earn extends Fragment implements View.OnClickListener {

    private Button signup, togglebtn, earnscorebtn;
    /**
     * Read once when the fragment object is built, so XCSlideMenu.xclinstance must already exist
     * then, and later slide changes are not seen here.
     */
    private boolean clickable = XCSlideMenu.xclinstance.isSlideOut;
    private TextView tv_location_city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tool_top_earn, container, false);
        signup = (Button) view.findViewById(R.id.signup);
        // The cast requires signup's parent in the layout to be a RelativeLayout; the params are
        // fetched early so they can be edited below.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) signup.getLayoutParams();
        togglebtn = (Button) view.findViewById(R.id.togglemenubtn);
        earnscorebtn = (Button) view.findViewById(R.id.earnscorebtn);
        tv_location_city = (TextView) view.findViewById(R.id.tv_location_city);
        // already on the earn-score page: hide its own button
        if(getActivity().getLocalClassName().equals("activity.earnScore")){
            earnscorebtn.setVisibility(View.GONE);
            lp.setMargins(0,0,0,0);
            // The params are set back so the zeroed margins take effect in the next layout pass.
            signup.setLayoutParams(lp);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        signup.setOnClickListener(this);
        earnscorebtn.setOnClickListener(this);
        togglebtn.setOnClickListener(this);
        // Shows the second "-"-separated piece of the location, e.g. "Province-City" gives "City";
        // a location without "-" makes index 1 throw ArrayIndexOutOfBoundsException.
        tv_location_city.setText(AppContext.getLocation().split("-")[1]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.togglemenubtn:
                getActivity().finish();
                // An enter animation of 0 means none for the screen underneath, while the closing
                // screen slides out to the right.
                getActivity().overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.signup:
                Intent it = new Intent(getActivity(), pcRedSignOpen.class);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case R.id.earnscorebtn:
                Intent earnit = new Intent(getActivity(), earnScore.class);
                startActivity(earnit);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;

            default:
                break;
        }

    }

}
