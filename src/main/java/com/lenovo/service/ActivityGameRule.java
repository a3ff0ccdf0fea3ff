/*
 * Shows the game rules screen and fills three prize images with data fetched off the main thread.
 * A worker thread asks DataProvider for the award model. It posts message 1 to the main-thread
 * Handler when prize A has a value, and message 0 otherwise, which shows a placeholder in all
 * three slots. The back image closes the screen.
 */
package com.lenovo.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.data.DataProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAward;

import org.json.JSONException;

/**
 * 找茬游戏的规则界面（展示奖品图片)
 */
public class ActivityGameRule extends Activity implements OnClickListener {

	private ActivityGameRule activity;
	/**
	 * Starts as an empty ModelAward, so a failed request leaves a non-null object whose missing
	 * prize A selects the placeholder.
	 */
	private ModelAward model_award;
	private ImageView img_back;

	private Handler handler;
	private TextView tv_game_rule;
	private TextView tv_game_start;

	private ImageView img_prizea, img_prizeb, img_prizec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_game_rule);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		activity = this;
		initView();
	}

	private void initView() {

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int what = msg.what;

				// Runs on the main thread, since the Handler is created there in initView; view
				// changes must not come from the worker.
				switch (what) {
				case 0:

					img_prizea
							.setBackgroundResource(R.drawable.drawable_game_rule_prizeno);
					img_prizeb
							.setBackgroundResource(R.drawable.drawable_game_rule_prizeno);
					img_prizec
							.setBackgroundResource(R.drawable.drawable_game_rule_prizeno);

					break;

				case 1:

					Util.setViewImage(img_prizea, model_award.getPrizeA());
					Util.setViewImage(img_prizeb, model_award.getPrizeB());
					Util.setViewImage(img_prizec, model_award.getPrizeC());

					break;

				default:
					break;
				}

			}
		};

		model_award = new ModelAward();

		img_back = (ImageView) findViewById(R.id.img_game_rule_back);

		img_prizea = (ImageView) findViewById(R.id.img_game_rule_prizea);
		img_prizeb = (ImageView) findViewById(R.id.img_game_rule_prizeb);
		img_prizec = (ImageView) findViewById(R.id.img_game_rule_prizec);

		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 开启一个线程，去获取奖品图片的地址信息
		new Thread(new Runnable() {

			@Override
			public void run() {

				IDataProvider provider = new DataProvider();

				try {
					// If an exception is thrown, this assignment is skipped and model_award keeps
					// its previous value.
					model_award = provider.getSpotGameAward(activity);

				} catch (SocketNotConnectException e) {
					e.printStackTrace();
				} catch (AbortRequestException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only prize A is checked, and its value decides whether all three slots get prize
				// images or placeholders.
				if (model_award == null
						|| "".equals(model_award.getPrizeA())
						|| model_award.getPrizeA() == null) {
					handler.sendEmptyMessage(0);
				} else {

					// 初始化奖品图片
					handler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}

	}

}
