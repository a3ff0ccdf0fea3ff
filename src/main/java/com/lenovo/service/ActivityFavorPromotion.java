/*
 * Shows two fragment tabs whose selection highlighting matches the other tab screens. It also
 * forwards two request codes from onActivityResult to the fragment that owns each one.
 * FragmentAppTabAdapter drives tab switching and calls back with the selected index. Leaving
 * through back updates a stored first-entry flag.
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
import com.lenovo.service.data.Constants;

import com.lenovo.service.fragment.FragmentFavorable;
import com.lenovo.service.fragment.FragmentPromotion;
import com.lenovo.service.fragment.FragmentAppTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityFavorPromotion extends BaseFragmentActivity implements FragmentAppTabAdapter.OnRgsExtraCheckedChangedListener{

	private RadioButton tab1;
	private RadioButton tab2;

	private SharedPreferences shared;

	private SharedPreferences sharedFirst;
	private SharedPreferences sharedObtain;
	
	private RadioGroup tabItems;
	private static ActivityFavorPromotion activity;
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorable_promotion_main);
		
		activity = this;
		// List order matters: onActivityResult reaches the fragments by index 0 and 1, and the tab
		// callback highlights tab1 or tab2 by the same indices.
		fragments.add(new FragmentPromotion());
		fragments.add(new FragmentFavorable());
		final Bundle bundle = getIntent().getExtras();
		initTabs();
		
		FragmentAppTabAdapter tabAdapter = new FragmentAppTabAdapter(this, fragments,
				R.id.favorable_promotion_tab_content, tabItems, bundle);
		tabAdapter.setOnRgsExtraCheckedChangedListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are forwarded. PC1 goes to the fragment at index 0 and PC2 to
		// index 1, and any other code is ignored.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
				case Constants.REQUEST_CODE_GET_PC1:
					((FragmentPromotion) fragments.get(0)).onActivityResult(Constants.REQUEST_CODE_GET_PC1, Activity.RESULT_OK, data);
					break;
				case Constants.REQUEST_CODE_GET_PC2:
					((FragmentFavorable) fragments.get(1)).onActivityResult(Constants.REQUEST_CODE_GET_PC2, Activity.RESULT_OK, data);
					break;
			}
		}
	}

	private void initTabs(){
		tabItems = (RadioGroup) findViewById(R.id.tabs_rg);
		tab1 = (RadioButton) findViewById(R.id.promotion_activity);
		tab2 = (RadioButton) findViewById(R.id.favorable_card);
		
		tabItemsBg();
		
        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	// Calls onBackPressed rather than finish, so the title-bar back button also runs the
        	// preference update in onBackPressed.
        	ActivityFavorPromotion.this.onBackPressed();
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
		// Both tabs are reset before the selected one is highlighted; an index other than 0 or 1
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
		sharedFirst = getSharedPreferences("isFirstTimeEnterFavorable", MODE_PRIVATE);
		sharedObtain = getSharedPreferences("isObtainPreference", MODE_PRIVATE);
		// isObtain defaults to false when it was never stored, and in that case the first-entry
		// flag is left unchanged.
		boolean isObtain = sharedObtain.getBoolean("isObtain", false);
		if (isObtain) {
			// commit writes synchronously, so the false value is on disk before the next screen
			// can read it.
			sharedFirst.edit().putBoolean("isFirstTimeEnter", false).commit();
			sharedFirst.getBoolean("isFirstTimeEnter", true);
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only when it still points at this instance, so a newer
		// instance stays reachable.
		if (activity == this) {
			activity = null;
		}
	}

	/**
	 * 获取ActivityFavorPromotion实例对象
	 */
	public static Activity getActivityFavorPromotion(){
		return activity;
	}

}
