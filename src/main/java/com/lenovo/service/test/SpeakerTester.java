package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.view.DialogForTowButton;

/**
 * 喇叭检测：用外放播放铃声，由用户确认是否听到
 */
@SuppressLint("NewApi")
public class SpeakerTester implements HardwareTester, OnAudioFocusChangeListener {
	private static final String TEST_NAME = "喇叭检测";
	private Activity activity;
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private ProgressDialog progressDialog;
	private int currentVolume;
	private String testResult;
	private String title;
	private int flag;
	private boolean isOneKeyTest;
	private OneKeyTestAction oneKeyTestAction;

	public SpeakerTester(Activity activity, int flag) {
		this.activity = activity;
		this.audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		this.flag = flag;
		title = TEST_NAME;
	}

	@Override
	public void start() {
		if (audioManager.isMusicActive()) {
			Util.showAlertDialogForOneButton(
					activity, "提示", activity.getString(R.string.music_video_tips), "确定");
			if (isOneKeyTest) {
				if (flag == 2) Util.sendOverByServer(2, 1, 0, 1);
				activity.finish();
			}
			return;
		}
		if (isOneKeyTest) {
			title = (getOneKeyTestAction().getOneKeyTest().getCurrentTestIndex() + 1) + ". " + TEST_NAME;
		}
		DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		builder.setTitle(title).setMessage("点击播放后喇叭将播放一段铃声，请注意收听。");
		builder.setPositiveButton("播放", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!activity.isFinishing()) {
					playSound();
					if (flag == 2) Util.sendFlag3ByServer(2, 1, 2, 1);
				}
			}
		});
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isOneKeyTest) {
					if (flag == 2) Util.sendOverByServer(2, 1, 3, 0);
					activity.finish();
				}
			}
		});
	}

	/** 以最大音乐音量外放铃声，播放完后恢复原音量 */
	private void playSound() {
		progressDialog = ProgressDialog.show(activity, null, "正在播放铃声...", true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopSound();
				//点击取消则终止这一项
				if (isOneKeyTest) {
					activity.finish();
				}
			}
		});
		try {
			mediaPlayer = MediaPlayer.create(activity, R.raw.morning);
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopSound();
					progressDialog.dismiss();
					showResultChooser();
				}
			});
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			mediaPlayer.start();
		} catch (Exception e) {
			progressDialog.dismiss();
			mediaPlayer = null;
			Util.showAlertDialogForOneButton(activity, "提示", "启动失败，请重试！", "确定");
		}
	}

	private void stopSound() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			audioManager.abandonAudioFocus(this);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// 来电等抢走音频焦点时按取消处理
		if (focusChange < 0 && mediaPlayer != null) {
			progressDialog.cancel();
		}
	}

	/**显示选择结果对话框*/
	private void showResultChooser() {
		if (activity.isFinishing()) return;
		DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		builder.setTitle(title).setMessage("是否听到播放的铃声？");
		builder.setPositiveButton("是", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				answer(true);
			}
		});
		builder.setNegativeButton("否", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				answer(false);
			}
		});
	}

	private void answer(boolean isOK) {
		if (isOneKeyTest) {
			getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_SPEAKER, isOK ? TEST_OK : TEST_NOT_OK);
			if (flag == 2) Util.sendFlag3ByServer(2, 1, isOK ? 1 : 0, isOK ? 1 : 0);
			getOneKeyTestAction().runNextTest(activity);
		} else {
			showResult(isOK);
		}
	}

	/**显示检测结果*/
	private void showResult(boolean isOK) {
		testResult = isOK ? TEST_OK : TEST_NOT_OK;
		saveRecord();
		DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		if (isOK) {
			builder.setTitle(TEST_NAME).setMessage("您的喇叭没有问题！");
			builder.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("再测一次", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					start();
				}
			});
		} else {
			builder.setNeutralButtonVisible();
			builder.setTitle(TEST_NAME).setMessage("您的喇叭有问题，请至维修站进一步检测维修！");
			builder.setPositiveButton("服务网点", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Util.startActivityStationLBS(activity);
				}
			});
			builder.setNeutralButton("再测一次", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					start();
				}
			});
			builder.setNegativeButton("关闭", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void saveRecord() {
		Util.SendTrack(activity, "speaker_test", testResult);
	}

	@Override
	public boolean isOneKeyTest() {
		return isOneKeyTest;
	}

	@Override
	public void setOneKeyTest(boolean isOneKeyTest) {
		this.isOneKeyTest = isOneKeyTest;
	}

	@Override
	public OneKeyTestAction getOneKeyTestAction() {
		return oneKeyTestAction;
	}

	@Override
	public void setOneKeyTestAction(OneKeyTestAction oneKeyTestAction) {
		this.oneKeyTestAction = oneKeyTestAction;
	}
}
