/*
 * Runs a timed three-round spot-the-difference game: each round shows two downloaded images, and
 * the player must tap three stored spots on either image before a 60-second countdown ends. A
 * ThreadTimeGame per round posts a message each second, and the main-thread handler decrements the
 * shared counter i, shrinks the time bar and, at zero, shows a failure dialog and submits a
 * failure record. The touch listener converts each tap into a 720×500 reference frame, compares it
 * with the round's spot coordinates from SharedPreferences, draws circles on both images and
 * counts finds in k. When k reaches zero, play moves to the next round's images and timer; after
 * round three it records the pass, asks for name and phone, submits them, then shows a dialog
 * whose prize images load on a background thread.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.DataProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAward;
import com.lenovo.service.model.ModelGameStart;
import com.lenovo.service.view.MyViewGame;

import java.util.ArrayList;

import org.json.JSONException;

public class ActivityGameStart extends Activity {
	/**
	 * Self reference, used as the Context and Activity inside anonymous listeners, the handler and
	 * worker threads.
	 */
	private ActivityGameStart activity;
	private RelativeLayout rl, rl_time, rl_group, rl_1, rl_2;
	RelativeLayout relativeLayout;
	private LinearLayout ll;
	/**
	 * One countdown thread per round; thread2 and thread3 exist only after rounds 2 and 3 start,
	 * and the one matching currentGroupId is the one stopped on back press or round completion.
	 */
	private ThreadTimeGame thread, thread2, thread3;
	private Canvas canvas;
	private Paint paint;
	private ImageView imageView1, imageView2, img_prizea, img_prizeb,
			img_prizec;
	ImageView mv1, mv2;
	private TextView tv_time;
	// 时间滚动条
	ProgressBar timeBar;
	TextView timeTv;
	/**
	 * Base circle radius in the 720×500 reference frame, scaled by r for drawing; for an image of
	 * 360×250, r is 0.25 and the drawn radius is 10.
	 */
	int radius = 40;
	// 倒计时
	int time_game = 60;
	int i = time_game;

	private ModelAward model_award;
	private ArrayList<ModelGameStart> list;

	// 触点个数
	int k = 3;
	// 是否可以画出圆圈的标志
	boolean flag_1 = true, flag_2 = true, flag_3 = true;

	// 触点
	float iPoint1_X, iPoint1_Y, iPoint2_X, iPoint2_Y, iPoint3_X, iPoint3_Y;
	/**
	 * Taken from imageView1 at each touch, so taps on either image are scaled by imageView1's
	 * size.
	 */
	private float width1, height1;

	// 比照系数
	float w, h, r, windowWidth, imageWidth, imageHegit, windowHegiht;

	// 关卡，从1开始
	private int currentGroupId = 1;
	// time seconds
	private TextView tv_timetick_background1, tv_timetick_background2;
	/**
	 * Seconds counted by every tick across all rounds; it is not reset between rounds, so the time
	 * submitted with a pass covers the whole game.
	 */
	public int totalTime;
	float iPoint1_X_l, iPoint1_Y_l, iPoint2_X_l, iPoint2_Y_l, iPoint3_X_l,
			iPoint3_Y_l;

	/**
	 * Builds the local directory and file names under which the downloaded round images are read.
	 */
	private DownloadHelper downloadHelper;

	imageOnTouchListener listener;
	/**
	 * Default preferences holding the image keys pic{n}a and pic{n}b, picture ids pic{n}id, spot
	 * coordinates spot{n}{a|b|c}{x|y} for rounds 1 to 3, and the isPassGame flag written on a full
	 * pass.
	 */
	private SharedPreferences share_isPass;
	protected String pic_id;

	/**
	 * The handler also receives what values 2 and 0 from the prize loader in passAndReplay.
	 */
	static final int TIME_MSG = 1;

	/**
	 * 锁屏
	 */
	private PowerManager.WakeLock wl;

	/**
	 * A new screen-bright wake lock is acquired on every resume and released in the matching
	 * onPause, so the screen stays on only while the game is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyTag");
		wl.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wl.release();
	}

	/**
	 * The title must be removed before setContentView; round 1 images are then loaded from files
	 * named by the pic1a and pic1b preferences, and the first countdown starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game_start);
		activity = this;

		downloadHelper = new DownloadHelper();
		// 布局
		share_isPass = PreferenceManager.getDefaultSharedPreferences(this);
		rl = (RelativeLayout) this.findViewById(R.id.rl);
		rl_time = (RelativeLayout) this.findViewById(R.id.rl_time);
		rl_group = (RelativeLayout) this.findViewById(R.id.rl_group);
		rl_1 = (RelativeLayout) this.findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) this.findViewById(R.id.rl_2);
		imageView1 = (ImageView) this.findViewById(R.id.mv_1);
		imageView2 = (ImageView) this.findViewById(R.id.mv_2);
		tv_timetick_background1 = (TextView) this
				.findViewById(R.id.tv_game_start_timetick_background1);
		tv_timetick_background2 = (TextView) this
				.findViewById(R.id.tv_game_start_timetick_background2);

		paint = new Paint(); 
		paint.setColor(Color.RED); // 设置画笔颜色
		paint.setStrokeWidth((float) 6.0); // 线宽
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);

		// 生命ontouch监听器
		listener = new imageOnTouchListener();

		imageView1.setOnTouchListener(listener);
		imageView2.setOnTouchListener(listener);
		Bitmap bm_a = BitmapFactory.decodeFile(downloadHelper.getDirPath()
				+ downloadHelper.getImageFileName(share_isPass.getString(
						"pic1a", "")));
		BitmapDrawable bitmapDrawable_a = new BitmapDrawable(bm_a);
		Bitmap bm_b = BitmapFactory.decodeFile(downloadHelper.getDirPath()
				+ downloadHelper.getImageFileName(share_isPass.getString(
						"pic1b", "")));
		BitmapDrawable bitmapDrawable_b = new BitmapDrawable(bm_b);

		imageView1.setBackgroundDrawable(bitmapDrawable_a);
		imageView2.setBackgroundDrawable(bitmapDrawable_b);

		// 开启线程
		thread = new ThreadTimeGame();
		// Starts round 1's countdown; its run resets i to time_game.
		thread.start();
	}

	private void setCurrenGroup(int gpId) {
		currentGroupId = gpId;
	}

	/**
	 * Stops the current round's countdown so no further ticks reach the handler after the activity
	 * is left.
	 */
	@Override
	public void onBackPressed() {
		switch (currentGroupId) {
		case 1:
			thread.setIsStart(false);
			break;
		case 2:
			thread2.setIsStart(false);
			break;
		case 3:
			thread3.setIsStart(false);
			break;

		default:
			break;
		}
		super.onBackPressed();
	}

	// -------------------------------------------------------------------------------------
	/** 处理接口消息 */
	private Handler handler = new Handler() {
		// Runs on the main thread, because the handler is created while the activity is
		// constructed, so it may touch views posted from the worker threads.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_MSG:
				i--;
				// Integer percentage of time left scaled onto the full bar width; with i = 45 and
				// a 600-pixel background, tick_percent is 75 and the foreground bar is 450 pixels.
				int tick_percent = i * 100 / time_game;
				int tick1_width = tv_timetick_background1.getWidth();
				int tick2_width = tick1_width * tick_percent / 100;
				ViewGroup.LayoutParams lp = tv_timetick_background2
						.getLayoutParams();
				// 设置控件的宽度
				lp.width = tick2_width;
				// 设置控件的新布局
				tv_timetick_background2.setLayoutParams(lp);

				// 如果超时
				if (i == 0) {
					// Timeout: a non-cancelable dialog whose only button recreates the activity,
					// which restarts from round 1 with fresh state.
					View view = activity.getLayoutInflater().inflate(
							R.layout.layout_game_start_fail, null);
					Builder builder = new Builder(activity);
					final AlertDialog dialog_1 = builder.create();
					dialog_1.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					dialog_1.setCancelable(false);
					dialog_1.setView(view);
					dialog_1.show();
					ImageButton imgbtn_replay = (ImageButton) view
							.findViewById(R.id.img_game_start_fail_replay);
					imgbtn_replay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog_1.dismiss();
							recreate();
						}
					});
					// Submits a failure record whose pass number is the round index from 0 to 2
					// and whose picture id comes from that round's pic{n}id preference.
					switch (currentGroupId) {
					case 1:

						pic_id = share_isPass.getString("pic1id", "");
						new ThreadSubmitSpotGameRec("", "", String.valueOf(0),
								pic_id, "").start();
						break;
					case 2:
						pic_id = share_isPass.getString("pic2id", "");
						new ThreadSubmitSpotGameRec("", "", String.valueOf(1),
								pic_id, "").start();
						break;
					case 3:
						pic_id = share_isPass.getString("pic3id", "");
						new ThreadSubmitSpotGameRec("", "", String.valueOf(2),
								pic_id, "").start();
						break;

					default:
						break;
					}

				}
				break;
			// Prize info was loaded, so each prize image is filled from its stored value.
			case 2:
				Util.setViewImage(img_prizea, model_award.getPrizeA());
				Util.setViewImage(img_prizeb, model_award.getPrizeB());
				Util.setViewImage(img_prizec, model_award.getPrizeC());
				break;
			// No prize info was available, so all three show the placeholder drawable.
			case 0:
				img_prizea.setBackgroundResource(R.drawable.drawable_game_rule_prizeno);
				img_prizeb.setBackgroundResource(R.drawable.drawable_game_rule_prizeno);
				img_prizec.setBackgroundResource(R.drawable.drawable_game_rule_prizeno);
				break;

			default:
				break;
			}
		}
	};

	// -------------------------------------------------------------------------------------
	class imageOnTouchListener implements OnTouchListener {
		/**
		 * Kept as fields so the next-round button can remove all six circles from rl.
		 */
		private MyViewGame circl1a, circl1b, circl2a, circl2b, circl3a, circl3b;

		/**
		 * Acts only on ACTION_DOWN and always returns false, so the event is not consumed and
		 * later move or up events for that touch are not delivered here.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 点击事件
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// ------------------------------------------------------
				// 计算图片的对应坐标

				width1 = (float) imageView1.getWidth();
				height1 = (float) imageView1.getHeight();

				// 时间进度条高度
				int rl_time_height = rl_time.getHeight();
				// 相对与屏幕的左
				int rl_1_left = rl_1.getLeft() + rl_group.getLeft();
				// 相对于屏幕的top
				int rl_1_top = rl_1.getTop() + rl_group.getTop();

				int id = v.getId();

				// Spot coordinates are read fresh on every tap for the current round; a missing
				// key gives 0.
				switch (currentGroupId) {
				case 1:
					iPoint1_X = share_isPass.getInt("spot1ax", 0);
					iPoint1_Y = share_isPass.getInt("spot1ay", 0);
					iPoint2_X = share_isPass.getInt("spot1bx", 0);
					iPoint2_Y = share_isPass.getInt("spot1by", 0);
					iPoint3_X = share_isPass.getInt("spot1cx", 0);
					iPoint3_Y = share_isPass.getInt("spot1cy", 0);
					break;
				case 2:
					iPoint1_X = share_isPass.getInt("spot2ax", 0);
					iPoint1_Y = share_isPass.getInt("spot2ay", 0);
					iPoint2_X = share_isPass.getInt("spot2bx", 0);
					iPoint2_Y = share_isPass.getInt("spot2by", 0);
					iPoint3_X = share_isPass.getInt("spot2cx", 0);
					iPoint3_Y = share_isPass.getInt("spot2cy", 0);
					break;
				case 3:
					iPoint1_X = share_isPass.getInt("spot3ax", 0);
					iPoint1_Y = share_isPass.getInt("spot3ay", 0);
					iPoint2_X = share_isPass.getInt("spot3bx", 0);
					iPoint2_Y = share_isPass.getInt("spot3by", 0);
					iPoint3_X = share_isPass.getInt("spot3cx", 0);
					iPoint3_Y = share_isPass.getInt("spot3cy", 0);
					break;

				default:
					break;
				}

				iPoint1_X_l = iPoint1_X;
				iPoint2_X_l = iPoint2_X;
				iPoint3_X_l = iPoint3_X;
				iPoint1_Y_l = iPoint1_Y;
				iPoint2_Y_l = iPoint2_Y;
				iPoint3_Y_l = iPoint3_Y;

				// 计算比例系数
				Log.i("123", width1 + "&&" + height1);
				// Scale factors from the 720×500 reference frame to the image on screen; for a
				// 540×375 image, w and h are 0.75 and r is 202500 / 360000 = 0.5625, so the drawn
				// radius is 22.
				w = width1 / 720f;
				h = height1 / 500f;
				r = width1 * height1 / 360000f;
				Log.i("123", "w=" + w + "h=" + h + "r=" + r);

				// --------------------------------------------------------------------------------------
				// 计算相对于父View的坐标
				float X1_view = iPoint1_X * w + rl_1_left;
				// Spot position inside rl: the scaled spot plus the offset of rl_1 within rl_group
				// plus rl_group's offset; with w = 0.75, spot x 400 and offsets of 30, X1_view is
				// 330.
				float Y1_view = iPoint1_Y * h + rl_1_top;
				float X2_view = iPoint2_X * w + rl_1_left;
				float Y2_view = iPoint2_Y * h + rl_1_top;
				float X3_view = iPoint3_X * w + rl_1_left;
				float Y3_view = iPoint3_Y * h + rl_1_top;
				float Y1_view_mv1 = 0f;
				float Y2_view_mv1 = 0f;
				float Y3_view_mv1 = 0f;

				// Both branches give the same result: the circle for the second image sits one
				// image height plus the time bar height below the first, matching the rl_1,
				// rl_time, rl_2 stacking set by rePositionView.
				switch (id) {
				case R.id.mv_1:
					Y1_view_mv1 = height1 + (float) rl_time_height + Y1_view;
					Y2_view_mv1 = height1 + (float) rl_time_height + Y2_view;
					Y3_view_mv1 = height1 + (float) rl_time_height + Y3_view;
					break;
				case R.id.mv_2:
					Y1_view_mv1 = height1 + (float) rl_time_height + Y1_view;
					Y2_view_mv1 = height1 + (float) rl_time_height + Y2_view;
					Y3_view_mv1 = height1 + (float) rl_time_height + Y3_view;
					break;

				default:
					break;
				}
				Log.i("event.getx获取相对视图的坐标", "event.getx: " + X1_view + "event.gety: "
						+ Y1_view);
				// --------------------------------------------------------------------------------------
				// 换算为原图比例下的坐标
				float X = event.getX() / w;
				// Touch coordinates are local to the touched view, so dividing by the scale
				// factors maps a tap on either image back to the reference frame; a tap at (300,
				// 150) with w = h = 0.75 becomes (400, 200).
				float Y = event.getY() / h;
				// -------------------------------------------------------------------------------------------------
				// 计算手指点位置与触点中心位置的距离的平方
				float dis1 = (X - iPoint1_X) * (X - iPoint1_X)
						+ (Y - iPoint1_Y) * (Y - iPoint1_Y);
				// Squared distances avoid a square root and are compared with a squared threshold.
				float dis2 = (X - iPoint2_X) * (X - iPoint2_X)
						+ (Y - iPoint2_Y) * (Y - iPoint2_Y);
				float dis3 = (X - iPoint3_X) * (X - iPoint3_X)
						+ (Y - iPoint3_Y) * (Y - iPoint3_Y);
				float dis_l1 = (X - iPoint1_X_l) * (X - iPoint1_X_l)
						+ (Y - iPoint1_Y) * (Y - iPoint1_Y);
				float dis_l2 = (X - iPoint2_X_l) * (X - iPoint2_X_l)
						+ (Y - iPoint2_Y) * (Y - iPoint2_Y);
				float dis_l3 = (X - iPoint3_X_l) * (X - iPoint3_X_l)
						+ (Y - iPoint3_Y) * (Y - iPoint3_Y);

				// A hit is within 50 units of the reference frame, so the touch area scales with
				// the image while the drawn radius scales with r.
				float rad = 50 * 50;
				int radiusNow = (int) (radius * r);
				// 如果点到触点1时的处理
				if (dis1 < rad && dis2 > rad && dis3 > rad) {
					// A tap counts only when it lies inside exactly one spot's area; a tap inside
					// two overlapping areas, or exactly on a boundary, counts as nothing. The flag
					// keeps a spot from being counted twice.
					if (flag_1) {

						circl1a = new MyViewGame(getApplicationContext(),
								X1_view, Y1_view, radiusNow);
						circl1b = new MyViewGame(getApplicationContext(),
								X1_view, Y1_view_mv1, radiusNow);
						// Layout params are reapplied before the circles are added, so the views
						// keep the stacking that the circle offsets were computed against.
						rePositionView();
						rl.addView(circl1a);
						rl.addView(circl1b);
						flag_1 = false;
						// 每找到一个，剩余的点将会减少一个，为0时，即要加入通关画面
						k--;
					}

					// 如果点到触点2时的处理
				} else if (dis1 > rad && dis2 < rad && dis3 > rad) {
					if (flag_2) {

						circl2a = new MyViewGame(getApplicationContext(),
								X2_view, Y2_view, radiusNow);
						circl2b = new MyViewGame(getApplicationContext(),
								X2_view, Y2_view_mv1, radiusNow);
						rePositionView();
						rl.addView(circl2a);
						rl.addView(circl2b);
						flag_2 = false;
						// 每找到一个，剩余的点将会减少一个，为0时，即要加入通关画面
						k--;

					}
					// 如果点到触点3时的处理
				} else if (dis1 > rad && dis2 > rad && dis3 < rad) {
					if (flag_3) {

						circl3a = new MyViewGame(getApplicationContext(),
								X3_view, Y3_view, radiusNow);
						circl3b = new MyViewGame(getApplicationContext(),
								X3_view, Y3_view_mv1, radiusNow);
						rePositionView();
						rl.addView(circl3a);
						rl.addView(circl3b);
						flag_3 = false;
						// 每找到一个，剩余的点将会减少一个，为0时，即要加入通关画面
						k--;
					}

				}

				// All three spots of the current round have been found.
				if (k == 0) {
					if (currentGroupId == 3) {
						// 如果关卡完成
						// 结束时间线程
						thread3.setIsStart(false);
						// 时间置为倒计时时间
						i = time_game;
						// Committed synchronously before the submit dialog appears.
						share_isPass.edit()
								.putBoolean("isPassGame", true)
								.commit();
						// 1。显示通关测试
						final View submit_view = activity
								.getLayoutInflater()
								.inflate(
										R.layout.layout_game_start_pass_submit,
										null);
						// Non-cancelable, so the dialog closes only through the submit button, and
						// only after the input passes validation.
						Builder build_2 = new AlertDialog.Builder(activity);
						final AlertDialog dialog_2 = build_2.create();
						dialog_2.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						dialog_2.setCancelable(false);
						dialog_2.setView(submit_view);
						dialog_2.show();

						ImageButton imgbtn_submit = (ImageButton) submit_view
								.findViewById(R.id.imgbtn_game_start_pass_submit);
						final EditText edit_name = (EditText) submit_view
								.findViewById(R.id.edit_game_start_pass_submit_name);
						final EditText edit_phone = (EditText) submit_view
								.findViewById(R.id.edit_game_start_pass_submit_phone);
						imgbtn_submit
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if (submitNameAndPhone(edit_name,
												edit_phone)) {
											// 将本地对话框取消
											dialog_2.dismiss();
											// 显示对话框
											passAndReplay();
										}
									}
								});

					} else {
						// Between rounds the spot counter, flags and time are reset, the round's
						// timer is stopped and currentGroupId is advanced before the dialog, so
						// the Next button sees the new round.
						k = 3;
						// 全部置为true
						flag_1 = true;
						flag_2 = true;
						flag_3 = true;
						// 时间置为倒计时时间
						i = time_game;
						// 结束时间线程
						switch (currentGroupId) {
						case 1:
							thread.setIsStart(false);
							break;
						case 2:
							thread2.setIsStart(false);
							break;
						case 3:
							thread3.setIsStart(false);
							break;
						default:
							break;
						}
						// 将关卡加一
						currentGroupId++;
						View view = activity
								.getLayoutInflater()
								.inflate(
										R.layout.layout_game_start_nextgroup,
										null);
						Builder build_2 = new AlertDialog.Builder(activity);
						final AlertDialog dialog_1 = build_2.create();
						dialog_1.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						dialog_1.setCancelable(false);
						dialog_1.setView(view);
						dialog_1.show();

						ImageButton imgbtn_next = (ImageButton) view
								.findViewById(R.id.img_game_start_next);

						// Clears the previous round's circles, loads the new round's background
						// and image pair, and starts a fresh countdown; only rounds 2 and 3 reach
						// this switch.
						imgbtn_next.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// 隐藏对话框
								dialog_1.dismiss();

								// 删除所有圆圈
								rl.removeView(circl1a);
								rl.removeView(circl1b);
								rl.removeView(circl2a);
								rl.removeView(circl2b);
								rl.removeView(circl3a);
								rl.removeView(circl3b);

								switch (currentGroupId) {
								case 1:
									break;
								case 2:
									// 设备背景
									rl_group.setBackgroundResource(R.drawable.drawable_game_start_group2);
									Bitmap bm_2a = BitmapFactory
											.decodeFile(downloadHelper
													.getDirPath()
													+ downloadHelper.getImageFileName(share_isPass
															.getString(
																	"pic2a", "")));
									BitmapDrawable bitmapDrawable_2a = new BitmapDrawable(
											bm_2a);
									Bitmap bm_2b = BitmapFactory
											.decodeFile(downloadHelper
													.getDirPath()
													+ downloadHelper.getImageFileName(share_isPass
															.getString(
																	"pic2b", "")));
									BitmapDrawable bitmapDrawable_2b = new BitmapDrawable(
											bm_2b);

									imageView1
											.setBackgroundDrawable(bitmapDrawable_2a);
									imageView2
											.setBackgroundDrawable(bitmapDrawable_2b);
									// 重新开启线程
									thread2 = new ThreadTimeGame();
									// The new thread's run resets i to time_game, so each round
									// gets a full minute.
									thread2.start();

									break;
								case 3:

									// 设备背景
									rl_group.setBackgroundResource(R.drawable.drawable_game_start_group3);
									Bitmap bm_3a = BitmapFactory
											.decodeFile(downloadHelper
													.getDirPath()
													+ downloadHelper.getImageFileName(share_isPass
															.getString(
																	"pic3a", "")));
									BitmapDrawable bitmapDrawable_3a = new BitmapDrawable(
											bm_3a);
									Bitmap bm_3b = BitmapFactory
											.decodeFile(downloadHelper
													.getDirPath()
													+ downloadHelper.getImageFileName(share_isPass
															.getString(
																	"pic3b", "")));
									BitmapDrawable bitmapDrawable_3b = new BitmapDrawable(
											bm_3b);

									imageView1
											.setBackgroundDrawable(bitmapDrawable_3a);
									imageView2
											.setBackgroundDrawable(bitmapDrawable_3b);

									// 重新开启线程
									thread3 = new ThreadTimeGame();
									thread3.start();

									break;

								default:
									break;
								}
							}
						});
					}
				}
			}
			return false;
		}

	}

	// 线程实现增加时间
	private class ThreadTimeGame extends Thread {

		/**
		 * Cleared from the main thread to stop the loop; the flag is checked only at the top of
		 * each iteration, after any sleep in progress.
		 */
		private boolean isStart = true;

		/**
		 * 线程运行计算
		 */
		@Override
		public void run() {
			// Each timer restarts the shared countdown, because i is a field of the activity and
			// not of the thread.
			i = time_game;
			double wait = 1;
			while (isStart) {
				try {
					// The handler, not this loop, decrements i, so the loop ends on the iteration
					// after the handler has processed the tick that brought i to 0.
					if (i == 0) {
						break;
					}
					// Sleeps one second per tick.
					sleep((long) (1 * wait * 1000));
					Message msg = new Message();
					msg.what = TIME_MSG;
					handler.sendMessage(msg);
					// Counted here, on the worker thread, once per tick sent.
					totalTime = totalTime + 1;
				} catch (Exception e) {
					// 打印异常信息
					e.printStackTrace();
				}
			}
		}

		public void setIsStart(boolean isStart) {
			this.isStart = isStart;
		}
	}

	/**
	 * 设置rl的位置
	 */
	private void rePositionView() {

		// view_group布局的外边距
		int rl_maring_1 = (int) getResources().getDimension(R.dimen.dimen_game_start_relative_margin_10dp);
		// Dimension resources are converted to pixels and truncated to int.
		int rl_maring_2 = (int) getResources().getDimension(R.dimen.dimen_game_start_relative_margin_20dp);
		// 上面进度条距离布局的margin位置
		int rl_maring_3 = (int) getResources().getDimension(R.dimen.dimen_game_start_relative_margin_60dp);

		// view_group布局的参数
		android.widget.RelativeLayout.LayoutParams lp_group = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		// rl_group is centered horizontally with 20dp margins on the left, right and top, and 10dp
		// padding on the sides and bottom.
		lp_group.addRule(RelativeLayout.ALIGN_LEFT);
		lp_group.leftMargin = rl_maring_2;

		lp_group.addRule(RelativeLayout.ALIGN_RIGHT);
		lp_group.rightMargin = rl_maring_2;
		lp_group.addRule(RelativeLayout.ALIGN_TOP);
		lp_group.topMargin = rl_maring_2;

		lp_group.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl_group.setPadding(rl_maring_1, 0, rl_maring_1, rl_maring_1);
		rl_group.setLayoutParams(lp_group);
		// ------------------------------------------------------------------------------------------
		// 上方第一个view的参数
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// rl_1 sits 60dp from the top, rl_time below it and rl_2 below rl_time; onTouch's offset
		// for the second image depends on this order.
		lp.addRule(RelativeLayout.ALIGN_TOP);
		lp.topMargin = rl_maring_3;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl_1.setLayoutParams(lp);

		// 中间进度
		android.widget.RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// 在上方view下方
		lp1.addRule(RelativeLayout.BELOW, rl_1.getId());
		rl_time.setLayoutParams(lp1);

		// 下方view2的参数
		android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp2.addRule(RelativeLayout.BELOW, rl_time.getId());
		lp2.addRule(RelativeLayout.ALIGN_BOTTOM);

		rl_2.setLayoutParams(lp2);

	}

	/**
	 * Rejects an empty name or phone, or a phone longer than 11 characters, with a toast;
	 * otherwise it starts the pass submission with the total time and returns true without waiting
	 * for the network result.
	 */
	private boolean submitNameAndPhone(EditText edit_name, EditText edit_phone) {
		String name = edit_name.getText().toString();
		String phoneNumber = edit_phone.getText().toString();
		if (name == null || phoneNumber == null || "".equals(name)
				|| "".equals(phoneNumber) || phoneNumber.length() > 11) {
			Toast.makeText(activity, "请检查姓名和电话是否正确，以便联系您",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			new ThreadSubmitSpotGameRec(phoneNumber, name, "", "",
					String.valueOf(totalTime)).start();
			return true;
		}
	}

	/**
	 * Final dialog: back closes the game, and replay closes it and opens ActivityGameLoading;
	 * prizes are then fetched on a background thread and applied through the handler.
	 */
	private void passAndReplay() {
		View view = activity.getLayoutInflater().inflate(
				R.layout.layout_game_start_pass_replay, null);
		Builder build_2 = new AlertDialog.Builder(activity);
		final AlertDialog dialog_1 = build_2.create();
		dialog_1.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog_1.setCancelable(false);
		dialog_1.setView(view);
		dialog_1.show();

		ImageButton imgbtn_back = (ImageButton) view
				.findViewById(R.id.imgbtn_game_start_pass_back);
		ImageButton imgbtn_replay = (ImageButton) view
				.findViewById(R.id.imgbtn_game_start_pass_replay);
		imgbtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_1.dismiss();
				finish();
			}
		});
		imgbtn_replay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_1.dismiss();
				finish();
				startActivity(new Intent(activity, ActivityGameLoading.class));

			}
		});

		// 最初记录数据
		model_award = new ModelAward();
		// ---从服务器获取奖品图片
		img_prizea = (ImageView) view
				.findViewById(R.id.img_game_start_pass_prizea);
		// The prize views belong to this dialog's layout and are assigned before the loader thread
		// starts, so the handler can fill them when its message arrives.
		img_prizeb = (ImageView) view
				.findViewById(R.id.img_game_start_pass_prizeb);
		img_prizec = (ImageView) view
				.findViewById(R.id.img_game_start_pass_prizec);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// If the call throws, model_award keeps the empty ModelAward created above, and
				// the check below sends message 0.
				IDataProvider dataProvider = new DataProvider();
				try {
					model_award = dataProvider.getSpotGameAward(activity);
				} catch (SocketNotConnectException e) {
					e.printStackTrace();
				} catch (AbortRequestException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A null award, a missing prize A or an empty prize A all lead to placeholders
				// (message 0); otherwise message 2 loads the images.
				if (model_award == null || "".equals(model_award.getPrizeA()) || model_award.getPrizeA() == null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(2);

				}
			}
		}).start();

	}

	/**
	 * 向服务器提交找点记录
	 */
	private class ThreadSubmitSpotGameRec extends Thread {
		/**
		 * Used in two ways: a timeout record with the round index as passNumber and the picture id
		 * as failPi, and a pass record with phone, name and useTime in seconds, with the unused
		 * fields left empty.
		 */
		String phoneNumber;
		String name;
		String passNumber;
		String failPi;
		String useTime;

		public ThreadSubmitSpotGameRec(String phoneNumber, String name,
				String passNumber, String failPi, String useTime) {
			super();
			this.phoneNumber = phoneNumber;
			this.name = name;
			this.passNumber = passNumber;
			this.failPi = failPi;
			this.useTime = useTime;
		}

		@Override
		public void run() {
			super.run();
			IDataProvider dateProvider = new DataProvider();
			// Set only when the submission returns without one of the three caught exceptions.
			boolean sent = false;
			try {

				dateProvider.submitSpotGameRec(activity, phoneNumber, name,
						passNumber, failPi, useTime);
				sent = true;

			} catch (SocketNotConnectException e) {
				e.printStackTrace();
			} catch (AbortRequestException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A pass record (the only one with a phone number) that was not sent is reported,
			// so the user does not take it as submitted.
			if (!sent && !"".equals(phoneNumber)) {
				// The toast must be shown on the main thread, so it is posted from this worker
				// thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "提交失败，请确认网络连接正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
