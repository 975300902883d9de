/*
 * Bottom tab bar: inflates the botmenu layout, looks up five tab buttons, and on a tap relaunches
 * HomeActivity with a "tabmark" string extra naming the tapped tab, then finishes the hosting
 * activity. Views are found in onCreateView and get their listeners in onActivityCreated, which
 * runs after it, so the button fields are set before they are used.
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
import android.widget.RadioGroup;

import com.ralvator.R;
import com.ralvator.ui.HomeActivity;


@SuppressLint("NewApi")
public class BottomMenu extends Fragment implements View.OnClickListener{
	
	/**
	 * Holds the last tab string picked in onClick; it only feeds the "tabmark" extra.
	 */
	private String tbid;
	private Button tabindex,tabmall,tabgetred,tabpostred,tabpersonal;
	private RadioGroup botradiogrp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.botmenu, container, false);
		tabindex=(Button) view.findViewById(R.id.tab_main);
		
		tabmall=(Button) view.findViewById(R.id.tab_mall);
		
		tabgetred=(Button) view.findViewById(R.id.tab_getred);
		
		tabpostred=(Button) view.findViewById(R.id.tab_postred);
		
		tabpersonal=(Button) view.findViewById(R.id.tab_personal);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tabindex.setOnClickListener(this);
		tabmall.setOnClickListener(this);
		tabgetred.setOnClickListener(this);
		tabpostred.setOnClickListener(this);
		tabpersonal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built before the switch, so an unmatched id still relaunches HomeActivity, just without
		// a "tabmark" extra.
		Intent it=new Intent(getActivity(),HomeActivity.class);
		switch (v.getId()) {
		case R.id.tab_main:
			// The main tab sends "tabindex", not its id name "tab_main" as the other four tabs do.
			tbid="tabindex";
			it.putExtra("tabmark", tbid);
			break;
		case R.id.tab_mall:
			tbid="tab_mall";
			it.putExtra("tabmark", tbid);
			break;
		case R.id.tab_getred:
			tbid="tab_getred";
			it.putExtra("tabmark", tbid);
			break;
		case R.id.tab_postred:
				tbid="tab_postred";
				it.putExtra("tabmark", tbid);
				
			
			break;
		case R.id.tab_personal:
			tbid="tab_personal";
			it.putExtra("tabmark", tbid);
			break;

		default:
			break;
		}
		startActivity(it);	
		// Finishing the host keeps tab switches from stacking activities on the back stack.
		getActivity().finish();
	}

}
