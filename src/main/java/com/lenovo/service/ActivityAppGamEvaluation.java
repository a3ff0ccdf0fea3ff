/*
 * Shows two fragment tabs switched by a RadioGroup. FragmentAppTabAdapter receives the fragment
 * list, the content container, the group and the launch extras, and reports the selected index
 * through OnRgsExtraCheckedChanged. That callback restyles the buttons so only the selected one is
 * highlighted. The current instance is kept in a static field for the static getter and cleared on
 * destroy.
 */
package com.lenovo.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lenovo.service.fragment.FragmentAppTabAdapter;
import com.lenovo.service.view.FragmentAppGame;
import com.lenovo.service.view.FragmentEvaluation;

import java.util.ArrayList;
import java.util.List;

public class ActivityAppGamEvaluation extends BaseFragmentActivity implements FragmentAppTabAdapter.OnRgsExtraCheckedChangedListener{

	private RadioButton tab1;
	private RadioButton tab2;

	private SharedPreferences shared;

	private SharedPreferences sharedFirst;
	private SharedPreferences sharedObtain;
	
	private RadioGroup tabItems;
	private static ActivityAppGamEvaluation activity;
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_center);
		
		// A newer instance overwrites this reference, and onDestroy clears it only when it still
		// points at the instance being destroyed.
		activity = this;
		// List order sets the tab index: position 0 pairs with tab1 and position 1 with tab2.
		fragments.add(new FragmentAppGame());
		fragments.add(new FragmentEvaluation());
		final Bundle bundle = getIntent().getExtras();
		// This must run before the adapter is built, because the adapter is given tabItems, which
		// initTabs assigns.
		initTabs();
		
		FragmentAppTabAdapter tabAdapter = new FragmentAppTabAdapter(this, fragments,
				R.id.app_game_evaluation_content, tabItems, bundle);
		tabAdapter.setOnRgsExtraCheckedChangedListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initTabs(){
		tabItems = (RadioGroup) findViewById(R.id.tabs_rg);
		tab1 = (RadioButton) findViewById(R.id.app_game);
		tab2 = (RadioButton) findViewById(R.id.evaluation);
		
		tabItemsBg();
		
        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	ActivityAppGamEvaluation.this.finish();
          }
        });
	}
	private void tabItemsBg(){
		tab1.setBackgroundResource(R.drawable.bg_announce_tab);
		tab2.setBackgroundResource(R.drawable.bg_announce_tab);
	}
	
	@Override
	public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkId, int index) {
		System.out.println("Extra---- "+ index  + " checked!!! ");
		// Both tabs are reset first so only one ends up highlighted; an index other than 0 or 1
		// leaves both plain.
		tabItemsBg();
		switch(index){
		case 0:
			tab1.setBackgroundResource(R.drawable.bg_announce_tab2);
			break;
		case 1:
			tab2.setBackgroundResource(R.drawable.bg_announce_tab2);
			break;
		}
	}
	
	public RadioButton getRadioButton2() {
		return tab2;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取ActivityAppGamEvaluation实例对象
	 */
	public static Activity getActivityAppGamEvaluation(){
		return activity;
	}

}
