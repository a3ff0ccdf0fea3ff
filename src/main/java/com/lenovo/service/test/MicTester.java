/*
 * Runs an interactive microphone check: it records three seconds from the microphone into a fixed
 * file, plays the file back at full music volume, and asks the user whether the recording was
 * heard. start() picks the microphone, test() shows a confirm dialog and sets up the
 * MediaRecorder, and recordSound() starts the recording. The recorder's max-duration callback then
 * hands off to playRecord(), whose completion opens showResultChooser(). In one-key mode every
 * outcome is written to the shared OneKeyTestAction, followed by runNextTest(). In standalone mode
 * showResult() shows a verdict and offers a retry through start(). Audio mode, volume and focus
 * are changed for playback and later restored to values captured in the constructor.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.DialogForTowButton;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class MicTester implements HardwareTester, OnAudioFocusChangeListener {

    private Activity activity;
    private OneKeyTestAction oneKeyTestAction;
    /**
     * isOneKeyTest chooses between the batch flow, which reports to OneKeyTestAction and moves on,
     * and the standalone flow with its own dialogs. isDeNoise picks the secondary mic, the
     * de-noise result ID and server code 14 instead of 3.
     */
    private boolean isOneKeyTest, isDeNoise;
    private AudioManager audioManager;
    private MediaRecorder recorder;
    private MediaPlayer mediaPlayer;
    /**
     * flag equal to 2 turns on every Util.send... server call in this class.
     */
    private int currentVolume, flag, audioMode;
    private ProgressDialog progressDialog;
    /**
     * path is set in test() and shared by the recorder, the player and the final delete in
     * showResult(). testResult holds the verdict text that saveRecord() sends.
     */
    private String path, testResult;
    private static final String TEST_NAME = "话筒检测";
    /**
     * Starts as the test name, is replaced by setPrimaryMic()/setSencondaryMic(), gets an index
     * prefix in one-key runs, and titles every dialog.
     */
    private String title;
    private Button btn_hardtest_mic_top, btn_hardtest_mic_bottom;
    private LinearLayout alertLayout, ll_hardtest_mic_top, ll_hardtest_mic_bottom;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    private TextView tv_hardtest_mic_top, tv_hardtest_mic_bottom, tv_agree;
    /**
     * isRecordFinished is set by the max-duration callback and read by the handler to decide
     * whether the watchdog still counts as a failure. isResultShowed limits showResultChooser() to
     * one dialog per run. isRecordTimeOver is set by the watchdog thread.
     */
    private boolean isRecordFinished, isRecordTimeOver, isResultShowed;

    /**
     * @param activity
     * @param flag    为2时向服务端发送该项的检测状态
     */
    public MicTester(Activity activity, int flag) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume and mode are snapshotted once, here. Every restore after playback (completion,
        // cancel, phoneReceiver, focus loss) writes these values back, so it returns to the state
        // before this tester was built, not before the latest run.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioMode = audioManager.getMode();
        this.flag = flag;
        title = TEST_NAME;
    }

    @Override
    public void start() {
        // One-key mode shows no chooser and takes the mic from isDeNoise, so setIsDeNoiseTest()
        // must be called before start(). A standalone device with one mic skips the choice and
        // keeps the current title.
        if (isOneKeyTest) {
            if (getIsDeNoise()) {
                setSencondaryMic();
            } else {
                setPrimaryMic();
            }
            test();
        } else {
            if (Util.hasDoubleMic()) {
                selectMic();
            } else {
                test();
            }

        }
    }

    /**
     * Shows a chooser dialog. Each mic button sets the mic path and title, then starts test(). The
     * agree text only closes the dialog, so pressing it runs no test.
     */
    private void selectMic() {
        alertLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_hardtest_mic_select, null,
                false);
        btn_hardtest_mic_top = (Button) alertLayout.findViewById(R.id.btn_hardtest_mic_top);
        btn_hardtest_mic_bottom = (Button) alertLayout.findViewById(R.id.btn_hardtest_mic_bottom);
        // Below API 21 both buttons get a flat shape background; from API 21 on they get a
        // selector drawable.
        if (Util.GET_ANDROID_VERSION_VALUE() < 21) {
            btn_hardtest_mic_bottom
                    .setBackgroundResource(R.drawable.shape_hardware_test_onekey_background4);
            btn_hardtest_mic_top.setBackgroundResource(R.drawable.shape_hardware_test_onekey_background4);

        } else {
            btn_hardtest_mic_top.setBackgroundResource(R.drawable.selector_hardware_onekey_test);
            btn_hardtest_mic_bottom
                    .setBackgroundResource(R.drawable.selector_hardware_onekey_test);
        }
        tv_agree = (TextView) alertLayout.findViewById(R.id.dialog_agree);
        builder = Util.getDialogByApiLevel(activity);
        builder.setView(alertLayout);
        dialog = builder.create();
        dialog.show();

        OnClickListener click = new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        tv_agree.setOnClickListener(click);

        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                // The top button maps to the secondary mic and the bottom one to the primary. Each
                // dismisses the chooser first, because test() opens its own dialog.
                switch (v.getId()) {
                    case R.id.btn_hardtest_mic_top:
                        dialog.dismiss();
                        setSencondaryMic();
                        test();
                        break;
                    case R.id.btn_hardtest_mic_bottom:
                        dialog.dismiss();
                        setPrimaryMic();
                        test();
                        break;
                }
            }
        };
        btn_hardtest_mic_top.setOnClickListener(listener);
        btn_hardtest_mic_bottom.setOnClickListener(listener);
    }

    /**
     * Resets the per-run flags, then either refuses to run while music is playing or builds the
     * recorder and the start/cancel dialog. Nothing records until the user presses the start
     * button.
     */
    public void test() {
        isRecordTimeOver = false;
        if (isOneKeyTest) {
            // Example: getCurrentTestIndex() returning 2 with title "主话筒检测" gives "3. 主话筒检测".
            // start() has just reset the title through the mic setter, so prefixes don't pile up
            // across one-key runs.
            title = "" + (getOneKeyTestAction().getOneKeyTest().getCurrentTestIndex() + 1) + ". " + title;
        }
        isResultShowed = false;
        // Recording while another stream plays would spoil the playback check, so the run stops
        // with a notice. In one-key mode it also reports (with flag 2) and finishes the activity
        // instead of advancing.
        if (audioManager.isMusicActive()) {
            Util.showAlertDialogForOneButton(activity, "提示", activity.getString(R.string.music_video_tips), "确定");
            if (isOneKeyTest) {
                if (flag == 2) {
                    if (getIsDeNoise()) {
                        Util.sendOverByServer(2, 14, 0, 1);
                    } else {
                        Util.sendOverByServer(2, 3, 0, 1);
                    }
                }

                activity.finish();
            }
        } else {
            if (!activity.isFinishing()) {
                recorder = new MediaRecorder();

                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    // A fixed file in the app's private data directory is used. playRecord() reads
                    // it and showResult() deletes it.
                    path = "/data/data/com.lenovo.service/mic.3gp";
                    Log.e("mic test path", path);
                    recorder.setOutputFile(path);
                    // At 3000 ms the recorder stops on its own and fires
                    // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED. That event drives the listener in
                    // recordSound() into playback, so no explicit stop() call exists.
                    recorder.setMaxDuration(3000);
                    DialogForTowButton builders = new DialogForTowButton(activity);
                    final AlertDialog dialog = builders.getDialog();
                    dialog.setCancelable(false);// 取消返回键
                    builders.setTitle(title).setMessage("请先确定您的喇叭是正常的。如果您正在播放音乐，请先关闭音乐。点击\"开始录音\"后，" +
                            "将开始3秒钟的录音。检测过程中请勿使用耳机！");
                    builders.setPositiveButton("开始录音", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The progress dialog stays up for the whole recording. In standalone
                            // mode cancelling it releases the recorder.
                            progressDialog = ProgressDialog.show(activity, null, "正在录音，请说话...", true);
                            if (!isOneKeyTest) {
                                progressDialog.setCancelable(true);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (recorder != null){
                                            recorder.release();
                                        }								}
											});
									} else {
										// In one-key mode the dialog can't be cancelled, so the
										// run ends only through the recorder callback, the
										// playback callbacks or the 4-second watchdog.
										progressDialog.setCancelable(false);
									}
								try {
									// recordSound() catches its own exceptions, so with flag 2
									// this status call runs after it returns, whatever the
									// recorder did.
									recordSound();
									if (flag == 2) {
										if (getIsDeNoise()) {
											Util.sendFlag3ByServer(2, 14, 2, 1);
										} else {
											Util.sendFlag3ByServer(2, 3, 2, 1);
										}
									}
								} catch (RuntimeException e) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(
											activity,
											"无法检测，请确认话筒录音权限 是否被禁用",
											Toast.LENGTH_SHORT).show();
								}
							}

						});
				builders.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Only in one-key mode does cancel report and finish the activity. In
						// standalone mode it just closes the dialog.
						if (isOneKeyTest) {
							if (flag == 2) {
								if (getIsDeNoise()) {
									Util.sendOverByServer(2, 14, 3, 0);
								} else {
									Util.sendOverByServer(2, 3, 3, 0);
								}
							}
							activity.finish();
						}
					}
				});

            } catch (Exception e) {
                DialogForTowButton builders = new DialogForTowButton(activity);
                final AlertDialog dialog = builders.getDialog();
                dialog.setCancelable(false);
                builders.setButtonGoneTow();
                builders.setTitle(title).setMessage("您的录音权限被禁止，目前无法检测，请先打开录音权限");
                builders.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (isOneKeyTest) {
                            getOneKeyTestAction().setTestResult(getIsDeNoise() ? Constants.HARDWARE_ID_DE_NOISE : Constants.HARDWARE_ID_MIC, "有问题");
                            if (flag == 2) {
                                if (getIsDeNoise()) {
                                    Util.sendFlag3ByServer(2, 14, 0, 0);
                                } else {
                                    Util.sendFlag3ByServer(2, 3, 0, 0);
                                }
                            }
                            getOneKeyTestAction().runNextTest(activity);
                        }
                    }
                });

            }
        }
    }
    }

	/**
	 * The listener is attached before prepare() and start(), so the max-duration event can't fire
	 * before a handler for it exists.
	 */
	private void recordSound() {
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Only the max-duration event is handled, and only while the activity is alive.
				// Other info codes are ignored.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
						&& !activity.isFinishing()) {
					dismissProgressDialog();
					if (isRecordTimeOver) {
						Log.e("isRecordTimeOver", "true");
					}
					mr.release();
					// Example: recording ends at about 3 s and the playback dialog appears. At 4 s
					// the watchdog finds a dialog showing but this flag true, so playback
					// continues untouched.
					isRecordFinished = true;
					progressDialog = ProgressDialog.show(activity, null,
							"正在播放录音...", true);
                    if (!isOneKeyTest) {
                        progressDialog.setCancelable(true);
                        // In standalone mode, cancelling during playback releases the player only
                        // if it is still playing, restores audio state, and then asks for a
                        // verdict with isPermission true.
                        progressDialog.setOnCancelListener(new OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.release();
                                        unregisterPhoneReceiver();
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                                        audioManager.abandonAudioFocus(MicTester.this);
                                        audioManager.setMode(audioMode);
                                    }
                                }
                                showResultChooser(true);
                            }
                        });
                    } else {
                        progressDialog.setCancelable(false);
                    }
                    playRecord(path);
                }
            }
        });
		try {
			recorder.prepare();
			recorder.start();
			// Starts the 4-second watchdog, one second beyond the recorder's max duration.
			new RecordTimerTask().execute();
		} catch (IllegalStateException e) {
			recorder.release();
			dismissProgressDialog();
			CustomToast.makeText(activity.getApplicationContext(), "录音机启动失败，请重试!",
					Toast.LENGTH_SHORT).show();
			if (isOneKeyTest) {
				getOneKeyTestAction().setTestResult(getIsDeNoise() ? Constants.HARDWARE_ID_DE_NOISE : Constants.HARDWARE_ID_MIC, "检测失败");
				getOneKeyTestAction().runNextTest(activity);
			}
			Log.e("**mic test**", e.getLocalizedMessage());
		} catch (IOException e) {
			recorder.release();
			dismissProgressDialog();
			showResultChooser(false);
			Log.e("**mic test**", e.getLocalizedMessage());
		} catch (RuntimeException e) {
			Log.e("**mic test**", e.getLocalizedMessage());
			recorder.release();
			dismissProgressDialog();
			showResultChooser(false);
		} catch (Exception e) {
		}
	}

    /**
     * Plays the recording once. onPrepared sets up playback state and onCompletion undoes it
     * before asking for a verdict.
     */
    private void playRecord(String path) {
        try {
            // MediaPlayer.create returns null when it can't build a player. The next call then
            // throws into the outer catch, which asks for a verdict with isPermission false.
            mediaPlayer = MediaPlayer.create(activity, Uri.parse(path));
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    try {
                        // The phone-state receiver lets an incoming call stop playback. It is
                        // unregistered on every exit path below.
                        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                        activity.registerReceiver(phoneReceiver, filter);
                        // Normal mode, maximum music volume and transient focus make the playback
                        // audible. Each of these is undone on completion, on cancel and on
                        // ringing.
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                        audioManager.requestAudioFocus(MicTester.this, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        // The player is started from a separate thread rather than inside the
                        // callback.
                        new Thread() {
                            public void run() {
                                super.run();
                                mp.start();
                            };
                        }.start();
                    } catch (SecurityException e) {
                        unregisterPhoneReceiver();
                        mp.release();
                        dismissProgressDialog();
                        Util.showAlertDialogForOneButton(activity, "提示", "检测过程中请勿使用蓝牙耳机！", "确定");
                    } catch (Exception e) {
                        unregisterPhoneReceiver();
                        mp.release();
                        Log.e("mic test", e.getMessage());
                        dismissProgressDialog();
                        Util.showAlertDialogForOneButton(activity, "提示", "启动失败，请重试！", "确定");
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    dismissProgressDialog();
                    try {
                        // Restores state in the reverse order of onPrepared: player, receiver,
                        // volume, focus, then mode. Only after that does it ask for a verdict with
                        // isPermission true.
                        mp.reset();
                        mp.release();
                        unregisterPhoneReceiver();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        audioManager.abandonAudioFocus(MicTester.this);
                        audioManager.setMode(audioMode);
                        Log.v("**player**", "done");
                        showResultChooser(true);
                    } catch (SecurityException e) {
                        dismissProgressDialog();
                        Util.showAlertDialogForOneButton(activity, "提示", "检测过程中请勿使用蓝牙耳机！", "确定");
                    }
                }
            });
        } catch (Exception e) {
            Log.e("**mic test**", "error");
            dismissProgressDialog();
            showResultChooser(false);
        }
    }

    /**
     * Asks whether the playback was heard. isPermission false turns any answer into "检测失败" in
     * one-key mode, or into the permission message in standalone mode.
     */
    private void showResultChooser(final boolean isPermission) {
        // The completion listener and the standalone cancel listener can both land here. The first
        // call wins until test() clears the flag for the next run.
        if (!isResultShowed) {
            isResultShowed = true;
            if (!activity.isFinishing()) {
                DialogForTowButton builders = new DialogForTowButton(activity);
                final AlertDialog dialog = builders.getDialog();
                dialog.setCancelable(false);
                builders.setTitle(title).setMessage("是否听到播放的录音？");
                builders.setPositiveButton("是", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (isOneKeyTest) {
                            String oneKeyTestResult;
                            // One-key mapping: isPermission true gives "正常" for yes and "有问题" for
                            // no. isPermission false gives "检测失败" for both.
                            if (!isPermission) {
                                oneKeyTestResult = "检测失败";
                            } else {
                                oneKeyTestResult = "正常";
                            }
                            if (getIsDeNoise()) {
                                getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_DE_NOISE, oneKeyTestResult);
                            } else {
                                getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_MIC, oneKeyTestResult);
                            }
                            if (flag == 2) {
                                if (getIsDeNoise()) {
                                    Util.sendFlag3ByServer(2, 14, 1, 1);
                                } else {
                                    Util.sendFlag3ByServer(2, 3, 1, 1);
                                }
                            }
                            getOneKeyTestAction().runNextTest(activity);
                        } else {
                            // In standalone mode the answer is tracked with the phone model, then
                            // shown as a verdict with retry options.
                            Util.SendTrack(activity, "mic_test", Util.GET_PHONE_MODEL() + " success");
                            showResult(true, isPermission);
                        }
                    }
                });
                builders.setNegativeButton("否", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (isOneKeyTest) {
                            String oneKeyTestResult;
                            if (!isPermission) {
                                oneKeyTestResult = "检测失败";
                            } else {
                                oneKeyTestResult = "有问题";
                            }
                            if (getIsDeNoise()) {
                                getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_DE_NOISE, oneKeyTestResult);
                            } else {
                                getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_MIC, oneKeyTestResult);
                            }
                            if (flag == 2) {
                                if (getIsDeNoise()) {
                                    Util.sendFlag3ByServer(2, 14, 0, 0);
                                } else {
                                    Util.sendFlag3ByServer(2, 3, 0, 0);
                                }
                            }
                            getOneKeyTestAction().runNextTest(activity);
                        } else {
                            Util.SendTrack(activity, "mic_test", Util.GET_PHONE_MODEL() + " fail");
                            showResult(false, isPermission);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the verdict text, sends it through saveRecord(), shows a dialog whose buttons depend
     * on isOK, and deletes the recording.
     */
    private void showResult(final boolean isOK, boolean isPermission) {
        String result = "您的话筒没有问题！";
        testResult = "正常";
        if (!isOK) {
            result = "您的话筒有问题，请至维修站进一步检测维修！";
            testResult = "有问题";
        }
        // The permission message overrides the verdict. With isOK true and isPermission false, the
        // text is the permission message and testResult is "检测失败", yet the two-button isOK layout
        // is still used.
        if (!isPermission) {
            result = "录音权限被禁止，请在乐安全中打开乐服务的录音权限";
            testResult = "检测失败";
        }
        saveRecord();
        if (!activity.isFinishing()) {
            DialogForTowButton builders = new DialogForTowButton(activity);
            final AlertDialog dialog = builders.getDialog();
            dialog.setCancelable(false);
            if (isOK) {
                builders.setTitle(title).setMessage(result);
                builders.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                builders.setNegativeButton("再测一次", new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Retry goes back through start(), so a dual-mic device shows the mic
                        // chooser again.
                        start();
                    }
                });
            } else {
                // The failure layout has three buttons: service locations, retry and close.
                builders.setNeutralButtonVisible();
                builders.setTitle(title).setMessage(result);
                builders.setPositiveButton("服务网点", new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Util.startActivityStationLBS(activity);
                    }
                });
                builders.setNeutralButton("再测一次", new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        start();
                    }
                });
                builders.setNegativeButton("关闭", new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }
        // Runs once the dialog is set up, even when the activity is finishing, so each standalone
        // run leaves no recording behind.
        new File(path).delete();
    }

    @Override
    public void saveRecord() {
        Util.SendTrack(activity, "mic_test", testResult);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Can be called from any path without checks: it skips a finishing activity, a missing dialog
     * or a hidden dialog, and it swallows dismiss errors.
     */
    private void dismissProgressDialog() {
        try {
            if (!activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground starts its own thread and returns at once, so the 4-second sleep doesn't hold
     * the AsyncTask worker. The timeout reaches the UI through sendMsg(0).
     */
    private class RecordTimerTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            new Thread() {
                public void run() {
                    try {
                        // 4秒后若录音仍未结束，则按失败处理
                        sleep(4 * 1000);
                        // isRecordTimeOver is only logged in recordSound(). The handler's decision
                        // rests on isRecordFinished and the dialog state.
                        isRecordTimeOver = true;
                        sendMsg(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            return null;
        }
    }

    /**
     * Registered in onPrepared. On ringing it tears playback down, restores audio state and
     * unregisters itself. In one-key mode it records "检测失败" and advances; in standalone mode no
     * chooser opens.
     */
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 来电时停止播放录音
            if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                mediaPlayer.stop();
                mediaPlayer.release();
                dismissProgressDialog();
                context.unregisterReceiver(phoneReceiver);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                audioManager.abandonAudioFocus(MicTester.this);
                audioManager.setMode(audioMode);
                if (isOneKeyTest) {
                    getOneKeyTestAction().setTestResult(getIsDeNoise() ? Constants.HARDWARE_ID_DE_NOISE : Constants.HARDWARE_ID_MIC, "检测失败");
                    getOneKeyTestAction().runNextTest(activity);
                }
            }
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered, for
     * example when onPrepared never ran or phoneReceiver already removed itself. The error is
     * caught here so callers can always invoke this.
     */
    private void unregisterPhoneReceiver() {
        try {
            activity.unregisterReceiver(phoneReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * The no-argument Handler binds to the looper of the thread that creates this tester, so
     * watchdog messages are handled there rather than on the sleeping thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // Example: if the recorder never reports max duration, the "正在录音"
                            // dialog is still up at 4 s with isRecordFinished false, so it is
                            // dismissed.
                            if (!isRecordFinished) {
                                progressDialog.dismiss();
                                // Only one-key mode records a failure (under 3 or 14) and advances.
                                // Standalone, the dialog is just dismissed.
                                if (isOneKeyTest) {
                                    Toast.makeText(activity, "录音调用失败，请稍候重新测试", Toast.LENGTH_SHORT).show();
                                    getOneKeyTestAction().setTestResult(getIsDeNoise() ? Constants.HARDWARE_ID_DE_NOISE : Constants.HARDWARE_ID_MIC, "检测失败");
                                    getOneKeyTestAction().runNextTest(activity);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        };
    };

    /**
     * The parameter shadows the field flag. Here it is the message code, and only 0 is ever sent.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    private void setPrimaryMic() {
        // 切换成主麦克风
        title = "主话筒检测";
        // The key-value string goes to AudioManager.setParameters as it stands; how it is handled
        // is up to the device's audio layer.
        audioManager.setParameters("mic_path=primary");
    }

    private void setSencondaryMic() {
        // 切换成降噪麦克风
        title = "降噪话筒检测";
        audioManager.setParameters("mic_path= secondary");
    }

    /**
     * Besides choosing the mic in one-key start(), this picks HARDWARE_ID_DE_NOISE over
     * HARDWARE_ID_MIC and server code 14 over 3 in every report.
     */
    public void setIsDeNoiseTest(boolean isDeNoise) {
        this.isDeNoise = isDeNoise;
    }

    private boolean getIsDeNoise() {
        return isDeNoise;
    }

}
