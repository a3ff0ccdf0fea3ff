package com.lenovo.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.lenovo.service.fragment.FragmentAppTabAdapter;
import com.lenovo.service.view.FragmentOperateInstruct;
import com.lenovo.service.view.FragmentUseTips;
import com.lenovo.service.view.FragmentVideoInstruct;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用指导: the operation guides, the guide videos and the usage tips as three tabs.
 */
public class ActivityUseInstruct extends BaseFragmentActivity {
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_instruct);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fragments.add(new FragmentOperateInstruct());
		fragments.add(new FragmentVideoInstruct());
		fragments.add(new FragmentUseTips());
		// tabs_rg holds the buttons operation, video and tips, in this order.
		new FragmentAppTabAdapter(this, fragments, R.id.use_instruct_content,
				(RadioGroup) findViewById(R.id.tabs_rg), getIntent().getExtras());
	}
}
