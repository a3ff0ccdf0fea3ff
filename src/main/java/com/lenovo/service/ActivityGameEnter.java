/*
 * Shows the entry screen of the spot-the-difference game. It has a back button that closes the
 * screen and two image buttons handled by this activity's onClick. The rule button opens
 * ActivityGameRule and the start button opens ActivityGameLoading, and this screen stays on the
 * back stack under either one.
 */
package com.lenovo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 找茬游戏的入口（游戏规则，游戏开始)
 */
public class ActivityGameEnter extends BaseActivity implements OnClickListener {

	private ImageButton img_btn;

	private ImageButton img_game_rule;
	private ImageButton img_game_start;
	private TextView title;

	private RelativeLayout rl_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature and fullscreen flag are set before setContentView, because Android
		// rejects requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game_enter);

		initView();

	}

	private void initView() {
		
		img_btn = (ImageButton)findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("乐妹带你来找茬");
		img_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		img_game_rule = (ImageButton) findViewById(R.id.img_game_enter_rule);
		img_game_start = (ImageButton) findViewById(R.id.img_game_enter_start);

		img_game_rule.setOnClickListener(this);
		img_game_start.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id. Only the two buttons registered in initView reach
		// here, and any other id falls through with no action.
		switch (v.getId()) {
		case R.id.img_game_enter_start:
			Intent intent = new Intent(getApplicationContext(),
					ActivityGameLoading.class);
			startActivity(intent);
			break;
		case R.id.img_game_enter_rule:
			Intent intent2 = new Intent(getApplicationContext(),
					ActivityGameRule.class);
			startActivity(intent2);
			break;
		}

	}

}
